package talvavo.pushups.trainer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Records an attempt at the challenge whose code, 0 to 8, Challenge stored under "challenge". Each
 * tap counts one push-up; the timed challenges, 6 to 8, count only until their time is up. The
 * push-ups go into today's reps, and a goal reached earns the consecutive or timed level.
 */
public class ChallengeRecorder extends Activity {
	
	//Shared Preferences
	public static String challenge = "challenge";
	public static String repsDone = "repsDone";
	public static String consecutiveReps = "consecutiveReps";
	public static String timedReps = "timedReps";
	
	//Push-ups of each challenge code, and the seconds of the timed ones
	int[] goals = {75, 150, 250, 30, 50, 75, 20, 35, 50};
	int[] seconds = {25, 45, 65};
	
	int challengeCode, count;
	boolean timeUp;
	
	SharedPreferences challengePref, repsDonePref, consecutiveRepsPref, timedRepsPref;
	TextView tvGoal, tvCount, tvTime;
	Button bCount, bFinish;
	CountDownTimer countDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_recorder_layout);
		
		setupVariables();
	}
	
	private void setupVariables() {
		
		challengePref = getSharedPreferences(challenge, MODE_PRIVATE);
		challengeCode = challengePref.getInt("challenge", 0);
		repsDonePref = getSharedPreferences(repsDone, MODE_PRIVATE);
		consecutiveRepsPref = getSharedPreferences(consecutiveReps, MODE_PRIVATE);
		timedRepsPref = getSharedPreferences(timedReps, MODE_PRIVATE);
		
		tvGoal = (TextView) findViewById(R.id.tvGoal);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvTime = (TextView) findViewById(R.id.tvTime);
		bCount = (Button) findViewById(R.id.bCount);
		bFinish = (Button) findViewById(R.id.bFinish);
		
		tvGoal.setText(getResources().getStringArray(R.array.challenge_rows)[challengeCode]);
		tvCount.setText("0");
		
		bCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (timeUp) {
					return;
				}
				
				//The first tap starts the countdown of a timed challenge
				if (challengeCode >= 6 && countDown == null) {
					startCountDown();
				}
				
				count++;
				tvCount.setText("" + count);
			}
		});
		
		bFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finishAttempt();
			}
		});
	}
	
	private void startCountDown() {
		
		countDown = new CountDownTimer(seconds[challengeCode - 6] * 1000L, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
				tvTime.setText(((millisUntilFinished + 999) / 1000) + " s");
			}
			
			@Override
			public void onFinish() {
				
				tvTime.setText("Time is up!");
				finishAttempt();
			}
		}.start();
	}
	
	//Adds the push-ups to today's reps and earns the level of a goal reached, never lowering it; an attempt counts once
	private void finishAttempt() {
		
		if (timeUp) {
			return;
		}
		
		if (countDown != null) {
			countDown.cancel();
		}
		timeUp = true;
		
		repsDonePref.edit().putInt("repsDone", repsDonePref.getInt("repsDone", 0) + count).commit();
		
		if (count >= goals[challengeCode]) {
			
			if (challengeCode >= 6) {
				
				timedRepsPref.edit().putInt("timedReps", Math.max(timedRepsPref.getInt("timedReps", 0), challengeCode - 5)).commit();
				
			} else if (challengeCode >= 3) {
				
				consecutiveRepsPref.edit().putInt("consecutiveReps", Math.max(consecutiveRepsPref.getInt("consecutiveReps", 0), challengeCode - 2)).commit();
				
			}
		}
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		if (countDown != null) {
			countDown.cancel();
		}
		
		super.onDestroy();
	}
	
}
