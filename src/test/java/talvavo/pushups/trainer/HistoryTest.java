/*
 * Robolectric tests of the history screen: today's figures come from preferences, past days come
 * from the reps table newest first, and long-press dialogs edit either one.
 */
package talvavo.pushups.trainer;

import static org.junit.Assert.assertEquals;
import static talvavo.pushups.trainer.MainActivityTest.date;
import static talvavo.pushups.trainer.MainActivityTest.getInt;
import static talvavo.pushups.trainer.MainActivityTest.historyRow;
import static talvavo.pushups.trainer.MainActivityTest.open;
import static talvavo.pushups.trainer.MainActivityTest.putInt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	Context context = RuntimeEnvironment.getApplication();

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Joins a row's date, reps, calories and level text with spaces, in the form the asserts
	 * compare.
	 */
	static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.tvDate) + " " + text(row, R.id.tvReps) + " " + text(row, R.id.tvCalories) + " " + text(row, R.id.tvLevel);
	}

	/**
	 * Types into the latest dialog's reps field and presses OK.
	 */
	static void answer(String reps) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etReps)).setText(reps);
		dialog.findViewById(R.id.bOk).performClick();
	}

	@Test
	public void showsTodayAndPastDaysNewestFirstAndEditsThem() {
		historyRow(context, 3, 20, 1);
		historyRow(context, 1, 25, 2);
		historyRow(context, 2, 30, 3);
		putInt(context, "repsDone", 40);
		putInt(context, "level", 14);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Activity history = open(main.get(), R.id.bHistory, History.class);
		// Calories are half the reps, so 40 gives 20.00; level 14 is expected to show as "4-2".
		assertEquals("40 20.00 4-2", text(history, R.id.tvTodaysReps) + " " + text(history, R.id.tvTodaysCalories) + " " + text(history, R.id.tvTodaysLevel));
		ListView list = (ListView) history.findViewById(R.id.trackerList);
		assertEquals(3, list.getAdapter().getCount());
		// Rows inserted for 3, 1 and 2 days ago come back in the order 1, 2, 3 days ago.
		assertEquals(date("dd-MM-yyyy", 1) + " 25 12.50 1-2", row(list, 0));
		assertEquals(date("dd-MM-yyyy", 2) + " 30 15.00 1-3", row(list, 1));
		assertEquals(date("dd-MM-yyyy", 3) + " 20 10.00 1-1", row(list, 2));

		// Long-pressing the 30-rep row fills the dialog with 30. The answer 65 is saved as 65 reps
		// and 32.50 calories, while an empty or non-numeric answer leaves the row as it is.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
		assertEquals("30", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.etReps));
		answer("65");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
		answer("");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
		answer("many");
		assertEquals(date("dd-MM-yyyy", 2) + " 65 32.50 1-3", row((ListView) history.findViewById(R.id.trackerList), 1));

		// Today's row edits "repsDone" the same way: an empty answer leaves 40, and 45 replaces
		// it.
		history.findViewById(R.id.trackerRow).performLongClick();
		answer("");
		assertEquals(40, getInt(context, "repsDone"));
		history.findViewById(R.id.trackerRow).performLongClick();
		answer("45");
		assertEquals(45, getInt(context, "repsDone"));
		assertEquals("45", text(history, R.id.tvTodaysReps));

		// Resuming the main screen recounts the stats: best is 65, and the total is 20 + 25 + 65 +
		// 45 = 155.
		main.pause().resume();
		assertEquals("65", text(main.get(), R.id.tvBest));
		assertEquals("155", text(main.get(), R.id.tvTotal));
	}

	@Test
	public void openingOnANewDaySavesYesterday() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The day keys are moved to yesterday after the main screen has opened, so the save is
		// expected to come from opening History itself.
		context.getSharedPreferences("day", 0).edit().putString("day", date("yyyy-MM-dd", 1)).commit();
		context.getSharedPreferences("dayDisplayed", 0).edit().putString("dayDisplayed", date("dd-MM-yyyy", 1)).commit();
		putInt(context, "repsDone", 25);
		Activity history = open(main, R.id.bStats, History.class);
		// Yesterday's 25 reps become a row with 12.50 calories and the default level text, and
		// today starts at 0.
		assertEquals("0", text(history, R.id.tvTodaysReps));
		assertEquals(date("dd-MM-yyyy", 1) + " 25 12.50 1-1", row((ListView) history.findViewById(R.id.trackerList), 0));
	}
}
