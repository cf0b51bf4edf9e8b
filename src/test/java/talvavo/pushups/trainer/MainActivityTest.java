/*
 * Robolectric tests of the main screen, plus the helpers the other test classes import: dates
 * counted back in days, history rows written straight to the reps table, and int preferences kept
 * one per file. The tests cover the level image and stats, the one-time fill of the workout table,
 * the new-day rollover, the rating dialog, the screens the buttons open and the double back press.
 */
package talvavo.pushups.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final long DAY = 24L * 60 * 60 * 1000;

	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Formats now minus daysAgo whole days; "yyyy-MM-dd" gives the stored day key and "dd-MM-yyyy"
	 * the displayed one.
	 */
	static String date(String format, int daysAgo) {
		return String.valueOf(DateFormat.format(format, System.currentTimeMillis() - daysAgo * DAY));
	}

	/** Saves a history row for the day daysAgo, as the new-day check does. */
	static void historyRow(Context context, int daysAgo, int reps, int level) {
		// open returns the adapter, so the call chains; calories are reps times 0.5 to two
		// decimals, and the level text is "1-" plus the level.
		DBAdapter db = new DBAdapter(context).open();
		db.insertRepsRow(date("yyyy-MM-dd", daysAgo), date("dd-MM-yyyy", daysAgo), reps, String.format("%.2f", reps * 0.5), "1-" + level, level);
		db.close();
	}

	static void putInt(Context context, String key, int value) {
		// Mode 0 is MODE_PRIVATE; the file name and the key are the same string, as the app's
		// screens use them.
		context.getSharedPreferences(key, 0).edit().putInt(key, value).commit();
	}

	static int getInt(Context context, String key) {
		return context.getSharedPreferences(key, 0).getInt(key, 0);
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void opensWithLevelImageAndStats() {
		putInt(context, "level", 37);
		context.getSharedPreferences("notificationState", 0).edit().putBoolean("notificationState", true).commit();
		historyRow(context, 2, 20, 1);
		historyRow(context, 1, 40, 1);
		putInt(context, "repsDone", 30);

		MainActivity main = start();

		// Level 37 shows the level_10 image. Best 40 and total 90 count today's 30 along with the
		// two rows, the average is 90 / 3 = 30, and the notification state picks the first
		// notifications background.
		assertEquals(R.drawable.level_10, shadowOf(((ImageView) main.findViewById(R.id.ivLevel)).getDrawable()).getCreatedFromResId());
		assertEquals("40", ((TextView) main.findViewById(R.id.tvBest)).getText().toString());
		assertEquals("30", ((TextView) main.findViewById(R.id.tvAverage)).getText().toString());
		assertEquals("90", ((TextView) main.findViewById(R.id.tvTotal)).getText().toString());
		assertEquals(R.drawable.notifications_button1, shadowOf(main.findViewById(R.id.bNotifications).getBackground()).getCreatedFromResId());
	}

	@Test
	public void firstOpeningFillsWorkoutTableOnceAfterOneSecond() {
		start();
		DBAdapter db = new DBAdapter(context).open();
		// The table is empty right after opening and holds 37 rows, one per level, once a second
		// has passed; a second opening adds none.
		assertEquals(0, db.getAllRows().getCount());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(37, db.getAllRows().getCount());

		start();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(37, db.getAllRows().getCount());
		db.close();
	}

	@Test
	public void newDaySavesYesterdayAndMovesBackTodaysRow() {
		context.getSharedPreferences("day", 0).edit().putString("day", date("yyyy-MM-dd", 1)).commit();
		context.getSharedPreferences("dayDisplayed", 0).edit().putString("dayDisplayed", date("dd-MM-yyyy", 1)).commit();
		putInt(context, "repsDone", 25);
		putInt(context, "level", 5);
		historyRow(context, 0, 10, 1);

		start();

		DBAdapter db = new DBAdapter(context).open();
		Cursor rows = db.getRepsRows();
		// Only yesterday's row is left, its columns in insertRepsRow's order: 25 reps, 12.50
		// calories, and level 5 shown as "2-1". The row of 10 already dated today moves back into
		// "repsDone".
		assertEquals(1, rows.getCount());
		assertEquals(date("yyyy-MM-dd", 1), rows.getString(1));
		assertEquals(date("dd-MM-yyyy", 1), rows.getString(2));
		assertEquals(25, rows.getInt(3));
		assertEquals("12.50", rows.getString(4));
		assertEquals("2-1", rows.getString(5));
		assertEquals(5, rows.getInt(6));
		db.close();
		assertEquals(10, getInt(context, "repsDone"));
	}

	private Dialog ratingDialogAfterThreeWorkouts() {
		// Three finished workouts, as Workout counts them, bring up the dialog on the next
		// opening.
		putInt(context, "rating", 3);
		start();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void ratingDialogRateLaterNever() {
		putInt(context, "rating", 2);
		start();
		// Two workouts are not enough for the dialog.
		assertNull(ShadowDialog.getLatestDialog());

		Dialog dialog = ratingDialogAfterThreeWorkouts();
		assertTrue(dialog.isShowing());
		// Later closes the dialog and resets the count to 0 without setting "ratingNever".
		dialog.findViewById(R.id.bLater).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, getInt(context, "rating"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ratingNever", false));

		dialog = ratingDialogAfterThreeWorkouts();
		// Rate opens the app's store page and sets "ratingNever", after which the count no longer
		// brings up the dialog; reset clears the latest dialog, so null means none was made.
		dialog.findViewById(R.id.bRate).performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=talvavo.pushups.trainer", market.getDataString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ratingNever", false));

		ShadowDialog.reset();
		ratingDialogAfterThreeWorkouts();
		assertNull(ShadowDialog.getLatestDialog());

		// Clearing the default preferences lets the dialog come back, and Never sets the same
		// flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		dialog = ratingDialogAfterThreeWorkouts();
		dialog.findViewById(R.id.bNever).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ratingNever", false));
	}

	/** Clicks the main screen's button and starts the screen that answers the intent it sends. */
	static Activity open(Activity from, int button, Class<? extends Activity> target) {
		// With this set, Robolectric fails a start whose intent nothing resolves. The assert then
		// checks which screen the intent resolves to before that screen is built with the same
		// intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(target.getName(), from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(target, intent).setup().get();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MainActivity main = start();
		// Challenge lists 9 rows, Notifications 6 and Options 13, and both bHistory and bStats
		// resolve to History.
		ListView challenges = (ListView) open(main, R.id.bChallenge, Challenge.class).findViewById(R.id.challengeList);
		assertEquals(9, challenges.getAdapter().getCount());
		assertNotNull(open(main, R.id.bHistory, History.class).findViewById(R.id.trackerRow));
		assertNotNull(open(main, R.id.bStats, History.class).findViewById(R.id.trackerList));
		ListView notifications = (ListView) open(main, R.id.bNotifications, Notifications.class).findViewById(R.id.notificationsList);
		assertEquals(6, notifications.getAdapter().getCount());
		ListView options = (ListView) open(main, R.id.bOptions, Options.class).findViewById(R.id.optionsList);
		assertEquals(13, options.getAdapter().getCount());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity main = start();
		// The first press only shows the toast. Two seconds later a press warns again instead of
		// exiting, and a second press within two seconds finishes.
		main.onBackPressed();
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
