/*
 * Robolectric tests of the challenge list and of ChallengeRecorder, driven through int preferences
 * that putInt writes, each in its own file named as its key. The record helper stores a challenge
 * code and taps the count button. Each test then finishes the attempt and reads back "repsDone",
 * "consecutiveReps" and "timedReps" to see what it earned.
 */
package talvavo.pushups.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvavo.pushups.trainer.MainActivityTest.getInt;
import static talvavo.pushups.trainer.MainActivityTest.putInt;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Inflates the list row at position and returns the drawable resource it was built from, which
	 * tells an _on image from an _off one.
	 */
	static int image(ListView list, int position) {
		ImageView image = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.ivChallenge);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The code must be stored before the build, because ChallengeRecorder reads it in onCreate;
	 * for codes 6 to 8 the first tap also starts the countdown.
	 */
	Activity record(int challenge, int taps) {
		putInt(context, "challenge", challenge);
		Activity recorder = Robolectric.buildActivity(ChallengeRecorder.class).setup().get();
		for (int i = 0; i < taps; i++) {
			recorder.findViewById(R.id.bCount).performClick();
		}
		return recorder;
	}

	@Test
	public void listShowsEachChallengeEarnedOrNot() {
		// With 160 reps today, the 75 and 150 daily goals are met and the 250 goal is not;
		// consecutive level 1 lights only row 3, and timed level 3 lights all of rows 6 to 8.
		putInt(context, "repsDone", 160);
		putInt(context, "consecutiveReps", 1);
		putInt(context, "timedReps", 3);
		ListView list = (ListView) Robolectric.buildActivity(Challenge.class).setup().get().findViewById(R.id.challengeList);
		int[] expected = {R.drawable.daily_reps_1_on, R.drawable.daily_reps_2_on, R.drawable.daily_reps_3_off,
				R.drawable.consecutive_reps_1_on, R.drawable.consecutive_reps_2_off, R.drawable.consecutive_reps_3_off,
				R.drawable.timed_reps_1_on, R.drawable.timed_reps_2_on, R.drawable.timed_reps_3_on};
		for (int i = 0; i < 9; i++) {
			assertEquals("row " + i, expected[i], image(list, i));
		}
	}

	@Test
	public void recordingThirtyInARowFromMainScreenEarnsTheRow() {
		putInt(context, "timedReps", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bChallenge).performClick();
		ActivityController<Challenge> controller = Robolectric.buildActivity(Challenge.class, shadowOf(main).getNextStartedActivity()).setup();
		Challenge challenges = controller.get();
		ListView list = (ListView) challenges.findViewById(R.id.challengeList);
		// Row 6 is the timed challenge already earned at level 1, so tapping it is expected to
		// open nothing; row 3 then opens the recorder with code 3.
		list.performItemClick(null, 6, 0);
		assertNull(shadowOf(challenges).getNextStartedActivity());
		list.performItemClick(null, 3, 0);
		Activity recorder = WorkoutTest.next(challenges, ChallengeRecorder.class);
		assertEquals(3, getInt(context, "challenge"));
		for (int i = 0; i < 30; i++) {
			recorder.findViewById(R.id.bCount).performClick();
		}
		recorder.findViewById(R.id.bFinish).performClick();
		assertTrue(recorder.isFinishing());
		assertEquals(1, getInt(context, "consecutiveReps"));
		assertEquals(30, getInt(context, "repsDone"));

		// 75 reps meets the first daily goal, and pausing then resuming the list screen must
		// redraw its rows from the new values.
		putInt(context, "repsDone", 75);
		controller.pause().resume();
		list = (ListView) challenges.findViewById(R.id.challengeList);
		assertEquals(R.drawable.consecutive_reps_1_on, image(list, 3));
		assertEquals(R.drawable.daily_reps_1_on, image(list, 0));
	}

	@Test
	public void attemptsEarnOnlyTheGoalReached() {
		// The stored level 2 is kept when code 3 earns only level 1, and the second finish is
		// ignored; 74 of 75 earns nothing; code 7 with 35 taps earns timed level 7 - 5 = 2; only
		// 30 + 74 + 35 reps are added.
		putInt(context, "consecutiveReps", 2);
		Activity recorder = record(3, 30);
		recorder.findViewById(R.id.bFinish).performClick();
		recorder.findViewById(R.id.bFinish).performClick();
		assertEquals(2, getInt(context, "consecutiveReps"));
		record(5, 74).findViewById(R.id.bFinish).performClick();
		assertEquals(2, getInt(context, "consecutiveReps"));
		record(7, 35).findViewById(R.id.bFinish).performClick();
		assertEquals(2, getInt(context, "timedReps"));
		assertEquals(30 + 74 + 35, getInt(context, "repsDone"));
	}

	@Test
	public void tapsAndFinishAfterTheCountdownDoNotCount() {
		// 19 taps miss the goal of 20; code 6's 25 seconds run out, so the timer finishes the
		// attempt and the later tap and finish are ignored.
		Activity recorder = record(6, 19);
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		assertTrue(recorder.isFinishing());
		recorder.findViewById(R.id.bCount).performClick();
		recorder.findViewById(R.id.bFinish).performClick();
		assertEquals(0, getInt(context, "timedReps"));
		assertEquals(19, getInt(context, "repsDone"));
	}
}
