package talvavo.pushups.trainer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * A bar chart of the reps of each recorded day, oldest first, then today's: each bar's height in
 * proportion to the best day, labelled with the day's date and reps.
 */
public class Graph extends Activity {
	
	//Shared Preferences
	public static String repsDone = "repsDone";
	
	SharedPreferences repsDonePref;
	ArrayList<String> days = new ArrayList<String>();
	ArrayList<Integer> reps = new ArrayList<Integer>();
	int best;
	BarChart chart;
	TextView tvEmpty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupVariables();
		
		if (best == 0 && days.size() == 1) {
			
			tvEmpty = new TextView(this);
			tvEmpty.setText("Nothing to show yet: do a workout first.");
			setContentView(tvEmpty);
			
		} else {
			
			chart = new BarChart(this);
			setContentView(chart);
			
		}
	}
	
	private void setupVariables() {
		
		DBAdapter myDb = new DBAdapter(this);
		myDb.open();
		Cursor cursor = myDb.getRepsRows();
		
		if (cursor.moveToFirst()) {
			
			do {
				
				days.add(cursor.getString(DBAdapter.COL_DATE_DISPLAYED));
				reps.add(cursor.getInt(DBAdapter.COL_REPS));
				
			} while (cursor.moveToNext());
			
		}
		
		cursor.close();
		myDb.close();
		
		//Today's reps are not in the table until the day is over
		repsDonePref = getSharedPreferences(repsDone, MODE_PRIVATE);
		days.add(String.valueOf(DateFormat.format("dd-MM-yyyy", new Date().getTime())));
		reps.add(repsDonePref.getInt("repsDone", 0));
		
		for (int r : reps) {
			best = Math.max(best, r);
		}
	}
	
	/**
	 * Draws one bar a day, the best day reaching the top of the chart.
	 */
	class BarChart extends View {
		
		Paint barPaint = new Paint();
		Paint textPaint = new Paint();
		
		BarChart(Context context) {
			super(context);
			barPaint.setColor(Color.rgb(0x42, 0xA5, 0xF5));
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		
		//The top of day i's bar; the chart leaves a line of text above and two below it
		float barTop(int i) {
			
			float line = textPaint.getTextSize() * 1.5f;
			float bottom = getHeight() - 2 * line;
			return bottom - (bottom - line) * reps.get(i) / Math.max(best, 1);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			
			float line = textPaint.getTextSize() * 1.5f;
			float bottom = getHeight() - 2 * line;
			float width = (float) getWidth() / reps.size();
			
			for (int i = 0; i < reps.size(); i++) {
				
				float centre = width * i + width / 2;
				float top = barTop(i);
				canvas.drawRect(width * i + width / 6, top, width * (i + 1) - width / 6, bottom, barPaint);
				canvas.drawText("" + reps.get(i), centre, top - line / 3, textPaint);
				canvas.drawText(days.get(i).substring(0, 5), centre, bottom + line, textPaint);
				
			}
		}
	}
	
}
