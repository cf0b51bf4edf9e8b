package talvavo.pushups.trainer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Sets the starting level from the push-ups the user can do in one go: the highest level whose
 * first set is at most that number, level 1 below that.
 */
public class Calibration extends Activity {
	
	//Shared Preferences
	public static String level = "level";
	public static String optionsCheck = "optionsCheck";
	
	SharedPreferences levelPref, optionsCheckPref;
	EditText etPushups;
	Button bContinue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibration_layout);
		
		setupVariables();
	}
	
	private void setupVariables() {
		
		levelPref = getSharedPreferences(level, MODE_PRIVATE);
		//True only when Options opened this screen
		optionsCheckPref = getSharedPreferences(optionsCheck, MODE_PRIVATE);
		
		etPushups = (EditText) findViewById(R.id.etPushups);
		bContinue = (Button) findViewById(R.id.bContinue);
		
		bContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int pushups;
				
				// Ignore empty or non-numeric input
				try {
					pushups = Integer.parseInt(etPushups.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				
				levelPref.edit().putInt("level", calibratedLevel(pushups)).commit();
				PreferenceManager.getDefaultSharedPreferences(Calibration.this).edit().putBoolean("calibrationFirstRun", false).commit();
				
				//From Options it closes back to Options, otherwise it goes on to the workout
				if (!optionsCheckPref.getBoolean("optionsCheck", false)) {
					
					startActivity(new Intent("PushupsWorkout"));
					
				}
				
				clearOptionsCheck();
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		
		clearOptionsCheck();
		super.onBackPressed();
	}
	
	//The flag belongs to the opening that Options started, so it goes when this screen is left
	private void clearOptionsCheck() {
		
		optionsCheckPref.edit().putBoolean("optionsCheck", false).commit();
	}
	
	//The workout table holds one row per level, so the level is its _id
	private int calibratedLevel(int pushups) {
		
		int calibrated = 1;
		
		DBAdapter myDb = new DBAdapter(this);
		myDb.open();
		Cursor cursor = myDb.getAllRows();
		
		if (cursor.moveToFirst()) {
			
			do {
				
				if (cursor.getInt(DBAdapter.COL_SET1) <= pushups) {
					
					calibrated = Math.max(calibrated, cursor.getInt(DBAdapter.COL_ROWID));
					
				}
				
			} while (cursor.moveToNext());
			
		}
		
		cursor.close();
		myDb.close();
		
		return calibrated;
	}
	
}
