package talvavo.pushups.trainer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The workout of the current level: its sets from the workout table, a rest of "restTimer" seconds
 * between them, each done set added to today's reps. The last set raises the level by one.
 */
public class Workout extends Activity {
	
	//Shared Preferences
	public static String level = "level";
	public static String repsDone = "repsDone";
	public static String restTimer = "restTimer";
	public static String rating = "rating";
	
	int levelCheck;				//uses above level string
	int currentSet, setCount;
	int[] sets;
	
	SharedPreferences levelPref, repsDonePref, restTimerPref, ratingCountPref;
	TextView tvSets, tvSet, tvReps, tvRest;
	Button bDone;
	CountDownTimer restCountDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//A new install, or one whose data was cleared, finds its starting level first
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("calibrationFirstRun", true)) {
			
			startActivity(new Intent("PushupsCalibration"));
			finish();
			return;
			
		}
		
		setContentView(R.layout.workout_layout);
		
		setupVariables();
		
		showSet();
	}
	
	private void setupVariables() {
		
		levelPref = getSharedPreferences(level, MODE_PRIVATE);
		levelCheck = levelPref.getInt("level", 1);
		repsDonePref = getSharedPreferences(repsDone, MODE_PRIVATE);
		restTimerPref = getSharedPreferences(restTimer, MODE_PRIVATE);
		ratingCountPref = getSharedPreferences(rating, MODE_PRIVATE);
		
		tvSets = (TextView) findViewById(R.id.tvSets);
		tvSet = (TextView) findViewById(R.id.tvSet);
		tvReps = (TextView) findViewById(R.id.tvReps);
		tvRest = (TextView) findViewById(R.id.tvRest);
		bDone = (Button) findViewById(R.id.bDone);
		
		//The workout table holds one row per level, so the level is its _id; trailing zeros are unused sets
		DBAdapter myDb = new DBAdapter(this);
		myDb.open();
		Cursor cursor = myDb.getRow(levelCheck);
		
		sets = new int[8];
		String setsText = "";
		
		while (setCount < 8 && cursor.getInt(DBAdapter.COL_SET1 + setCount) > 0) {
			
			sets[setCount] = cursor.getInt(DBAdapter.COL_SET1 + setCount);
			setsText += (setCount == 0 ? "" : " - ") + sets[setCount];
			setCount++;
			
		}
		
		cursor.close();
		myDb.close();
		
		tvSets.setText(setsText);
		
		bDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				repsDonePref.edit().putInt("repsDone", repsDonePref.getInt("repsDone", 0) + sets[currentSet]).commit();
				currentSet++;
				
				if (currentSet == setCount) {
					
					//Last set: next level, at most 37, and one more workout towards the rating dialog
					levelPref.edit().putInt("level", Math.min(levelCheck + 1, 37)).commit();
					ratingCountPref.edit().putInt("rating", ratingCountPref.getInt("rating", 0) + 1).commit();
					
					Toast.makeText(getApplicationContext(), "Workout complete!", Toast.LENGTH_SHORT).show();
					finish();
					
				} else {
					
					rest();
					
				}
			}
		});
	}
	
	//Shows the current set and its count
	private void showSet() {
		
		tvSet.setText("Set " + (currentSet + 1) + " of " + setCount);
		tvReps.setText("" + sets[currentSet]);
		
	}
	
	//Counts down the rest, then starts the next set
	private void rest() {
		
		bDone.setEnabled(false);
		
		restCountDown = new CountDownTimer(restTimerPref.getInt("restTimer", 60) * 1000L, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
				tvRest.setText("Rest: " + ((millisUntilFinished + 999) / 1000) + " s");
				
			}
			
			@Override
			public void onFinish() {
				
				tvRest.setText("");
				bDone.setEnabled(true);
				showSet();
				
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		
		if (restCountDown != null) {
			
			restCountDown.cancel();
			
		}
		
		super.onDestroy();
	}
	
}
