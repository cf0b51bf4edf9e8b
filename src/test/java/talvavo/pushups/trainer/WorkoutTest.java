/*
 * Robolectric tests for the workout flow: the first-run move to calibration, sets and rests that
 * raise level and rep totals, the top level, calibration opened from Options, and which
 * calibration inputs are accepted. The static helpers chain screens as Android would. next() takes
 * the intent that a screen started and builds the target activity from it, calibrate() submits a
 * push-up count, calibrated() skips the first-run check, and doAllSets() presses Done and waits
 * out each rest until the workout closes. Tests change state through shared preferences before
 * opening a screen, because the screens read it at start.
 */
package talvavo.pushups.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvavo.pushups.trainer.MainActivityTest.getInt;
import static talvavo.pushups.trainer.MainActivityTest.open;
import static talvavo.pushups.trainer.MainActivityTest.putInt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

	Context context = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> mainController;
	MainActivity main;

	@Before
	public void openMainScreen() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		// Lets the first second of delayed main-thread work run before a test opens any screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Starts the screen that the finished screen opened. */
	static Activity next(Activity from, Class<? extends Activity> target) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks that the intent resolves to the expected class through the manifest, then builds
		// the target from that same intent so its extras carry over.
		assertEquals(target.getName(), from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(target, intent).setup().get();
	}

	static void calibrate(Activity calibration, String pushups) {
		((EditText) calibration.findViewById(R.id.etPushups)).setText(pushups);
		calibration.findViewById(R.id.bContinue).performClick();
	}

	static void calibrated(Context context) {
		// commit() writes at once, so a screen opened right after sees the flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("calibrationFirstRun", false).commit();
	}

	/** Does every set of the workout, with the rests between. */
	static void doAllSets(Activity workout) {
		while (!workout.isFinishing()) {
			// Done must be pressed only once a rest is over; if the 60 s wait were shorter than
			// the rest timer, this assertion would fail.
			assertTrue(workout.findViewById(R.id.bDone).isEnabled());
			workout.findViewById(R.id.bDone).performClick();
			// Moves the clock past a rest of up to 60 s, the timer's value unless a test stores
			// another.
			ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		}
	}

	@Test
	public void firstWorkoutGoesToCalibrationThenToTheWorkout() {
		Activity workout = open(main, R.id.bWorkout, Workout.class);
		// Without calibration, the workout closes at once and starts Calibration instead.
		assertTrue(workout.isFinishing());
		Activity calibration = next(workout, Calibration.class);
		calibrate(calibration, "12");
		assertTrue(calibration.isFinishing());
		// 12 push-ups give level 9, whose sets are 11, 11, 10, 9 and 9, with the first set's 11
		// shown as the current target.
		assertEquals(9, getInt(context, "level"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calibrationFirstRun", true));
		workout = next(calibration, Workout.class);
		assertEquals("11 - 11 - 10 - 9 - 9", ((TextView) workout.findViewById(R.id.tvSets)).getText().toString());
		assertEquals("11", ((TextView) workout.findViewById(R.id.tvReps)).getText().toString());
	}

	@Test
	public void workoutsRaiseLevelRepsAndLeadToTheRatingDialog() {
		calibrated(context);
		// A 10 s rest lets the test see it halfway: after 5 s it shows 5 s left, and after 10 s
		// set 2 begins.
		putInt(context, "restTimer", 10);
		Activity workout = open(main, R.id.bWorkout, Workout.class);
		assertEquals("Set 1 of 5", ((TextView) workout.findViewById(R.id.tvSet)).getText().toString());
		workout.findViewById(R.id.bDone).performClick();
		// Reps are added to the total as each set is done: 3 after the first set and 11 after all
		// five, with the level going up to 2.
		assertEquals(3, getInt(context, "repsDone"));
		assertFalse(workout.findViewById(R.id.bDone).isEnabled());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("Rest: 5 s", ((TextView) workout.findViewById(R.id.tvRest)).getText().toString());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("Set 2 of 5", ((TextView) workout.findViewById(R.id.tvSet)).getText().toString());
		assertEquals("2", ((TextView) workout.findViewById(R.id.tvReps)).getText().toString());
		doAllSets(workout);
		assertEquals("Workout complete!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, getInt(context, "level"));
		assertEquals(11, getInt(context, "repsDone"));
		assertEquals(1, getInt(context, "rating"));

		mainController.pause().resume();
		assertEquals("11", ((TextView) main.findViewById(R.id.tvTotal)).getText().toString());
		doAllSets(open(main, R.id.bWorkout, Workout.class));
		mainController.pause().resume();
		// After the second workout there is still no dialog; the third, which reaches level 4,
		// shows the rating dialog.
		assertNull(ShadowDialog.getLatestDialog());
		doAllSets(open(main, R.id.bWorkout, Workout.class));
		mainController.pause().resume();
		assertEquals(4, getInt(context, "level"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lastLevelStaysLast() {
		calibrated(context);
		putInt(context, "level", 37);
		Activity workout = open(main, R.id.bWorkout, Workout.class);
		// Level 37 has eight sets, and finishing them leaves the level at 37, with no level above
		// it.
		assertEquals("59 - 48 - 44 - 41 - 38 - 37 - 36 - 32", ((TextView) workout.findViewById(R.id.tvSets)).getText().toString());
		doAllSets(workout);
		assertEquals(37, getInt(context, "level"));
	}

	@Test
	public void calibrationFromOptionsClosesBackAndLeavesTheWorkoutsOwnAlone() {
		Activity options = open(main, R.id.bOptions, Options.class);
		ListView rows = (ListView) options.findViewById(R.id.optionsList);
		rows.performItemClick(null, 3, 0);
		Activity calibration = next(options, Calibration.class);
		// Backing out of calibration opened from Options only closes it.
		calibration.onBackPressed();
		assertTrue(calibration.isFinishing());
		calibration = next(open(main, R.id.bWorkout, Workout.class), Calibration.class);
		calibrate(calibration, "20");
		// Calibration started by a workout goes on to the workout when it is done.
		assertFalse(next(calibration, Workout.class).isFinishing());

		rows.performItemClick(null, 3, 0);
		// recreate() rebuilds the screen as after a configuration change; even then, calibration
		// opened from Options closes after saving (30 gives level 22) and starts no workout.
		calibration = Robolectric.buildActivity(Calibration.class, shadowOf(options).getNextStartedActivity()).setup().recreate().get();
		calibrate(calibration, "30");
		assertEquals(22, getInt(context, "level"));
		assertTrue(calibration.isFinishing());
		assertNull(shadowOf(calibration).getNextStartedActivity());
	}

	@Test
	public void calibrationRules() {
		Activity calibration = Robolectric.buildActivity(Calibration.class).setup().get();
		calibrate(calibration, "");
		// Empty and non-numeric input are ignored: the screen stays open, no level is stored and
		// calibration still counts as not done.
		calibrate(calibration, "ten");
		assertFalse(calibration.isFinishing());
		assertEquals(0, getInt(context, "level"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calibrationFirstRun", true));
		calibrate(calibration, "2");
		// Even 2 push-ups give the lowest level, 1.
		assertEquals(1, getInt(context, "level"));
	}
}
