/*
 * Robolectric tests of the bar chart, the form screen and the advert, each reached the way the
 * main screen or Options opens it.
 */
package talvavo.pushups.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvavo.pushups.trainer.MainActivityTest.date;
import static talvavo.pushups.trainer.MainActivityTest.historyRow;
import static talvavo.pushups.trainer.MainActivityTest.open;
import static talvavo.pushups.trainer.MainActivityTest.putInt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GraphFormAdvertTest {

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void chartShowsEachDayThenToday() {
		// The rows go in out of date order; the expected lists show them read back oldest first,
		// with today's 10 from "repsDone" last.
		historyRow(context, 1, 30, 1);
		historyRow(context, 3, 20, 1);
		historyRow(context, 2, 50, 1);
		putInt(context, "repsDone", 10);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Graph graph = (Graph) open(main, R.id.bChart, Graph.class);
		assertEquals(Arrays.asList(date("dd-MM-yyyy", 3), date("dd-MM-yyyy", 2), date("dd-MM-yyyy", 1), date("dd-MM-yyyy", 0)), graph.days);
		assertEquals(Arrays.asList(20, 50, 30, 10), graph.reps);
		// Layout gives the chart a height, which barTop needs.
		graph.chart.layout(0, 0, 400, 300);
		// With best 50, a bar's height is h * reps / 50, so today's 10 gives h/5 and the 50 gives
		// h; barTop(3) plus (h - h/5) / 4 lands on the bar bottom. The asserts then check h = 5 *
		// h/5, and 5 * 2h/5 = 2h for the 20.
		float bottom = graph.chart.barTop(3) + (graph.chart.barTop(3) - graph.chart.barTop(1)) / 4;
		assertEquals(5 * (bottom - graph.chart.barTop(3)), bottom - graph.chart.barTop(1), 0.01);
		assertEquals(5 * (bottom - graph.chart.barTop(0)), 2 * (bottom - graph.chart.barTop(1)), 0.01);
	}

	@Test
	public void emptyChartSaysSo() {
		// No rows and no reps today leave best at 0 and today as the only day, so a text takes the
		// chart's place.
		Graph graph = Robolectric.buildActivity(Graph.class).setup().get();
		assertNull(graph.chart);
		assertTrue(graph.tvEmpty.getText().toString().startsWith("Nothing to show yet"));
	}

	@Test
	public void advertOpensThePublishersStorePageAndCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bAdvert).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Advert.class.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Activity advert = Robolectric.buildActivity(Advert.class, intent).create().get();
		// The market search is the intent that gets recorded, so the web fallback is not taken
		// here, and the screen finishes in onCreate.
		assertEquals("market://search?q=pub:%22Sample Studio%22", shadowOf(advert).getNextStartedActivity().getDataString());
		assertTrue(advert.isFinishing());
	}

	@Test
	public void formOpensFromOptionsWithItsText() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = (ListView) open(main, R.id.bOptions, Options.class).findViewById(R.id.optionsList);
		// Row 4 of Options opens Form; the list's context is the Options screen that started it.
		rows.performItemClick(null, 4, 0);
		Activity form = WorkoutTest.next((Activity) rows.getContext(), Form.class);
		assertTrue(((TextView) form.findViewById(R.id.tvForm)).getText().toString().startsWith("How to do a correct push-up"));
	}
}
