/*
 * Robolectric tests for the Options screen, opened from the main screen's button. They drive its
 * rows by position: 6 backs up, 5 clears the history and 7 restores it, each behind a yes/no
 * dialog; 2 sets the rest timer; and 1 and 9 to 12 start other screens, store pages, mail and
 * sharing. Setup links the device-style data path to Robolectric's real data folder so that backup
 * and restore find the files, and each test seeds its own data through MainActivityTest's helpers.
 */
package talvavo.pushups.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvavo.pushups.trainer.HistoryTest.text;
import static talvavo.pushups.trainer.MainActivityTest.getInt;
import static talvavo.pushups.trainer.MainActivityTest.historyRow;
import static talvavo.pushups.trainer.MainActivityTest.putInt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	Context context = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> main;
	Options options;
	ListView rows;

	@Before
	public void openFromMainScreen() throws Exception {
		// The device's layout: the app's data folder under Environment.getDataDirectory()/data
		Path link = Environment.getDataDirectory().toPath().resolve("data").resolve(context.getPackageName());
		// Java's Files cannot make a link inside a folder that is missing, so the parent folders
		// are created first.
		Files.createDirectories(link.getParent());
		// The link is removed first because setup runs before every test and createSymbolicLink
		// fails if the path already exists; deleting a link leaves its target alone.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(context.getApplicationInfo().dataDir));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		options = (Options) MainActivityTest.open(main.get(), R.id.bOptions, Options.class);
		rows = (ListView) options.findViewById(R.id.optionsList);
	}

	void answer(int row, int button) {
		rows.performItemClick(null, row, 0);
		// The confirm dialog is the latest one shown, and the button id picks yes or no.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	int historyDays() {
		// A fresh adapter each time, closed after counting, so the count reflects whatever backup,
		// clear or restore has just written.
		DBAdapter db = new DBAdapter(context).open();
		int days = db.getRepsRows().getCount();
		db.close();
		return days;
	}

	@Test
	public void backupClearRestore() {
		// Two history days and nonzero counters, so a restored state can be told apart from the
		// cleared one.
		historyRow(context, 2, 20, 9);
		historyRow(context, 1, 30, 9);
		putInt(context, "repsDone", 40);
		putInt(context, "level", 10);
		putInt(context, "dailyReps", 1);
		putInt(context, "consecutiveReps", 2);
		putInt(context, "timedReps", 3);

		answer(6, R.id.bYes);
		assertEquals("Backup successful!", ShadowToast.getTextOfLatestToast());
		// Backup only copies: both history days are still there.
		assertEquals(2, historyDays());

		answer(5, R.id.bNo);
		assertEquals(40, getInt(context, "repsDone"));
		answer(5, R.id.bYes);
		assertEquals("History has been cleared.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, historyDays());
		assertEquals(0, getInt(context, "repsDone") + getInt(context, "level") + getInt(context, "dailyReps") + getInt(context, "consecutiveReps") + getInt(context, "timedReps"));
		// Clearing also sets calibrationFirstRun to true, so the next workout goes through
		// calibration again.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calibrationFirstRun", false));

		answer(7, R.id.bNo);
		assertEquals(0, historyDays());
		answer(7, R.id.bYes);
		assertEquals("Backup successfully restored!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, historyDays());
		assertEquals(40, getInt(context, "repsDone"));
		assertEquals(10, getInt(context, "level"));
		assertEquals(1, getInt(context, "dailyReps"));
		assertEquals(2, getInt(context, "consecutiveReps"));
		assertEquals(3, getInt(context, "timedReps"));
		// The restore brings back the backed-up preferences, which had calibration done.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("calibrationFirstRun", true));

		// The main screen reads its totals on resume, so it is paused and resumed to show the
		// restored data.
		main.pause().resume();
		assertEquals("90", text(main.get(), R.id.tvTotal));
		ListView history = (ListView) MainActivityTest.open(main.get(), R.id.bHistory, History.class).findViewById(R.id.trackerList);
		assertEquals(2, history.getAdapter().getCount());
	}

	@Test
	public void restTimerDialog() {
		rows.performItemClick(null, 2, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("60", text(dialog.getWindow().getDecorView(), R.id.etRestTime));
		((EditText) dialog.findViewById(R.id.etRestTime)).setText("45");
		dialog.findViewById(R.id.bCancel).performClick();
		// Cancel keeps the typed 45 out of storage, and an empty field leaves the dialog open
		// after Set.
		assertEquals(0, getInt(context, "restTimer"));
		rows.performItemClick(null, 2, 0);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etRestTime)).setText("");
		dialog.findViewById(R.id.bSet).performClick();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.etRestTime)).setText("45");
		dialog.findViewById(R.id.bSet).performClick();
		assertEquals(45, getInt(context, "restTimer"));
	}

	Intent clicked(int row) {
		rows.performItemClick(null, row, 0);
		// getNextStartedActivity removes the intent it returns, so each call sees only the intent
		// from its own row.
		return shadowOf(options).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreensStorePagesAndMail() {
		assertEquals(Notifications.class.getName(), options.getPackageManager().resolveActivity(clicked(1), 0).activityInfo.name);
		// Nothing on the test host handles the store, mail or chooser intents below, so activity
		// checks are turned off.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals("market://details?id=talvavo.pushups.trainer", clicked(9).getDataString());
		// Row 10 starts a chooser; the mail intent itself sits inside it as EXTRA_INTENT.
		Intent feedback = clicked(10).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", feedback.getType());
		assertEquals("feedback@sample-studio.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("market://search?q=pub:%22Sample Studio%22", clicked(11).getDataString());
		// Row 12 also goes through a chooser, and its shared text names the app.
		Intent recommend = clicked(12).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(recommend.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Push-Ups Trainer"));
	}
}
