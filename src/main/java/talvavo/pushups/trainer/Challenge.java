package talvavo.pushups.trainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists nine challenges in three groups of three: daily, consecutive and timed reps. Each group
 * keeps a level from 0 to 3 in its own preferences file. The row for level n shows its "on" image
 * and stops opening the recorder once the group's level reaches n.
 */
public class Challenge extends Activity implements AdapterView.OnItemClickListener{
	
	ListView challengeList;
	
	TextView tvChallenge;
	
	String[] rows;
	
	Intent challengeRecorder;
	
	int consecutiveRepsProgress, timedRepsProgress;
	
	int dailyRepsProgress;
	
	/**
	 * Each name is used both as a preferences file name and as the int key inside that file, so
	 * reads and writes below must keep the two equal.
	 */
	public static String repsDone = "repsDone";
	public static String challenge = "challenge";
	public static String dailyReps = "dailyReps";
	public static String consecutiveReps = "consecutiveReps";
	public static String timedReps = "timedReps";
	
	SharedPreferences repsDonePref, challengePref;
	SharedPreferences dailyRepsPref, consecutiveRepsPref, timedRepsPref;
	
	int reps;
	
	ImageView ivChallenge;


@Override
protected void onCreate(Bundle savedInstanceState) {
	// The list and progress are built in onResume instead, so they are reloaded each time the
	// recorder returns here.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.challenge_layout);

}

private void setupVariables(){
	
	// Implicit intent by action name. Some activity must declare this action or startActivity
	// throws ActivityNotFoundException.
	challengeRecorder = new Intent("PushupsChallengeRecorder");
	
	// Only the length of this array matters: it sets how many rows appear, while getView sets each
	// row's text itself.
	rows = getResources().getStringArray(R.array.challenge_rows);
	challengeList = (ListView)findViewById(R.id.challengeList);
	MyAdapter adapter = new MyAdapter(this, rows);
	challengeList.setAdapter(adapter);
	
	challengeList.setOnItemClickListener(this);
	
	challengePref = getSharedPreferences(challenge, MODE_PRIVATE);
	
	// Daily progress is not read here; checkReps loads it when row 0 is drawn.
	consecutiveRepsPref = getSharedPreferences(consecutiveReps, MODE_PRIVATE);
	consecutiveRepsProgress = consecutiveRepsPref.getInt("consecutiveReps", 0);
	
	timedRepsPref = getSharedPreferences(timedReps, MODE_PRIVATE);
	timedRepsProgress = timedRepsPref.getInt("timedReps", 0);
	
}

/**
 * Maps the total in "repsDone" to a daily level: 75 or more gives 1, 150 gives 2, 250 gives 3. The
 * level follows the current total alone, so 160 reps stores 2 even over a stored 3. Under 75
 * nothing is written.
 */
private void checkReps(){
	
	repsDonePref = getSharedPreferences(repsDone, MODE_PRIVATE);	
	reps = repsDonePref.getInt("repsDone", 0);
	
	dailyRepsPref = getSharedPreferences(dailyReps, MODE_PRIVATE);
	
	
		if(reps >= 250){
			dailyRepsPref.edit().putInt("dailyReps", 3).commit();
	
		}
		else if (reps >= 150){
			dailyRepsPref.edit().putInt("dailyReps", 2).commit();

		}
		else if (reps >= 75){
			dailyRepsPref.edit().putInt("dailyReps", 1).commit();
		}
	
	// Read after the writes above, so the rows drawn in this pass and later clicks use today's level.
	dailyRepsProgress = dailyRepsPref.getInt("dailyReps", 0);
}

/**
 * Inner class so getView can call checkReps and set the activity's fields.
 */
class MyAdapter extends ArrayAdapter<String> {

	Context context;
	String[] titleArray;
	
	MyAdapter(Context c, String[] titlesArr) {
		super(c, R.layout.challenge_row, R.id.tvChallenge, titlesArr);
		this.context = c;
		titleArray = titlesArr;
}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		
		View row;
		
		// A fresh row is inflated on every call and convertView is never reused, so no image or
		// text carries over from another position.
		if(position == 0){
			// Only drawing row 0 refreshes dailyRepsProgress. Rows 1 and 2, and clicks on rows 0
			// to 2, depend on it.
			checkReps();
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);
			// Off image by default; replaced below once the level is reached.
			ivChallenge.setImageResource(R.drawable.daily_reps_1_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);			
			tvChallenge.setText("Complete 75 push-ups in a day");
			
			if(dailyRepsProgress >= 1){
				ivChallenge.setImageResource(R.drawable.daily_reps_1_on);
			}
					
		}	
				
		else if(position == 1){
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);
			ivChallenge.setImageResource(R.drawable.daily_reps_2_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);
			tvChallenge.setText("Complete 150 push-ups in a day");
			
			if(dailyRepsProgress >= 2){
				ivChallenge.setImageResource(R.drawable.daily_reps_2_on);
			}
					
			
		}
		
		else if(position == 2){
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);
			ivChallenge.setImageResource(R.drawable.daily_reps_3_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);			
			tvChallenge.setText("Complete 250 push-ups in a day");
			
			if(dailyRepsProgress >= 3){
				ivChallenge.setImageResource(R.drawable.daily_reps_3_on);
			}
					
		}
		
		else if(position == 3){
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);
			ivChallenge.setImageResource(R.drawable.consecutive_reps_1_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);
			tvChallenge.setText("Complete 30 push-ups in a row");

			if(consecutiveRepsProgress >= 1){
				ivChallenge.setImageResource(R.drawable.consecutive_reps_1_on);
			}	
			
		}
		
		else if(position == 4){
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);
			ivChallenge.setImageResource(R.drawable.consecutive_reps_2_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);
			tvChallenge.setText("Complete 50 push-ups in a row");
			
			if(consecutiveRepsProgress >= 2){
				ivChallenge.setImageResource(R.drawable.consecutive_reps_2_on);
			}
				
		}
		
		else if(position == 5){
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);
			ivChallenge.setImageResource(R.drawable.consecutive_reps_3_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);
			tvChallenge.setText("Complete 75 push-ups in a row");
			
			if(consecutiveRepsProgress >= 3){
				ivChallenge.setImageResource(R.drawable.consecutive_reps_3_on);
			}
			
			
		}					
		
		else if(position == 6){
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);	
			ivChallenge.setImageResource(R.drawable.timed_reps_1_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);			
			tvChallenge.setText("Complete 20 push-ups in 25 seconds");
			
			if(timedRepsProgress >= 1){
				ivChallenge.setImageResource(R.drawable.timed_reps_1_on);
			}	
		}
		
		else if(position == 7){
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);
			ivChallenge.setImageResource(R.drawable.timed_reps_2_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);
			tvChallenge.setText("Complete 35 push-ups in 45 seconds");
			
			if(timedRepsProgress >= 2){
				ivChallenge.setImageResource(R.drawable.timed_reps_2_on);
			}	
							
		}
		
		else if(position == 8){
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);
			
			ivChallenge = (ImageView)row.findViewById(R.id.ivChallenge);
			ivChallenge.setImageResource(R.drawable.timed_reps_3_off);
			
			tvChallenge = (TextView)row.findViewById(R.id.tvChallenge);
			tvChallenge.setText("Complete 50 push-ups in 65 seconds");
			
			if(timedRepsProgress >= 3){
				ivChallenge.setImageResource(R.drawable.timed_reps_3_on);
			}	
							
		}
										
		else {
			
			row = inflater.inflate(R.layout.challenge_row, parent, false);			
		}
				
			
			return row;
					
}
}

/**
 * Stores the tapped position, 0 to 8, under "challenge" as the code of the challenge to record. It
 * is committed before the recorder starts so the recorder can read it. Rows already earned do
 * nothing.
 */
@Override
public void onItemClick(AdapterView<?> adapter, View row, int position, long id) {
	
	switch (position) {
	
	case 0:
		/* if the record already earned the daily reps of this level,
		 * it shall not work for the current level.
		 */
		if(dailyRepsProgress < 1){
			challengePref.edit().putInt("challenge", 0).commit();
			startActivity(challengeRecorder);
		}
		break;
		
	case 1:
		/* if the record already earned the daily reps of this level,
		 * it shall not work for the current level.
		 */
		if(dailyRepsProgress < 2){		
			challengePref.edit().putInt("challenge", 1).commit();
			startActivity(challengeRecorder);
		}
		break;
		
	case 2:
		/* if the record already earned the daily reps of this level,
		 * it shall not work for the current level.
		 */
		if(dailyRepsProgress < 3){
			challengePref.edit().putInt("challenge", 2).commit();	
			startActivity(challengeRecorder);
		}
		break;
		
	case 3:
		/* if the record already earned the consecutive reps of this level,
		 * it shall not work for the current level.
		 */
		if(consecutiveRepsProgress < 1){
			challengePref.edit().putInt("challenge", 3).commit();
			startActivity(challengeRecorder);
		}
		break;
		
	case 4:
		/* if the record already earned the consecutive reps of this level,
		 * it shall not work for the current level.
		 */
		if(consecutiveRepsProgress < 2){		
			challengePref.edit().putInt("challenge", 4).commit();
			startActivity(challengeRecorder);	
		}
		break;		
		
	case 5:
		/* if the record already earned the consecutive reps of this level,
		 * it shall not work for the current level.
		 */
		if(consecutiveRepsProgress < 3){		
			challengePref.edit().putInt("challenge", 5).commit();
			startActivity(challengeRecorder);	
		}
		break;	
		
	case 6:
		/* if the record already earned the timed reps of this level,
		 * it shall not work for the current level.
		 */
		if(timedRepsProgress < 1){
			challengePref.edit().putInt("challenge", 6).commit();
			startActivity(challengeRecorder);
			
		}
		break;
		
	case 7:
		/* if the record already earned the timed reps of this level,
		 * it shall not work for the current level.
		 */
		if(timedRepsProgress < 2){		
			challengePref.edit().putInt("challenge", 7).commit();
			startActivity(challengeRecorder);
		}
		break;
		
	case 8:
		/* if the record already earned the timed reps of this level,
		 * it shall not work for the current level.
		 */
		if(timedRepsProgress < 3){		
			challengePref.edit().putInt("challenge", 8).commit();
			startActivity(challengeRecorder);
		}
		break;

	default:
		break;
	}
	
}

@Override
protected void onResume() {
	super.onResume();
	// Rebuilds the adapter and reloads progress so levels earned in the recorder appear on return.
	setupVariables();
}

}
