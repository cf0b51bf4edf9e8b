/*
 * Shows the app's settings list, whose rows open other screens, edit the rest-timer length, or
 * wipe, back up and restore progress. Progress is kept in several single-key SharedPreferences
 * files plus a DBAdapter database, which is opened in setupVariables and closed in onDestroy.
 * Backup first writes today's reps and the challenge counters into the database, copies the
 * database file to external storage, and then removes today's row again from the live database.
 * Restore copies that file back and rebuilds the preferences from its last rows. MyAdapter and
 * onItemClick both rely on the same fixed row positions, so they must stay in step with the titles
 * and descriptions arrays.
 */
package talvavo.pushups.trainer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Locale;

public class Options extends Activity implements OnItemClickListener {

	/**
	 * Each handle points to its own preferences file. The file is named by the matching string
	 * below and read under a key with that same name, so restTimerPref holds the key "restTimer"
	 * inside the file "restTimer".
	 */
	SharedPreferences restTimerPref, repsDonePref, levelPref, dailyRepsPref, consecutiveRepsPref, timedRepsPref, optionsCalibrationCheckPref;
	/**
	 * Each string is used both as a file name and as a key.
	 */
	public static String restTimer = "restTimer", repsDone = "repsDone", level = "level", dailyReps = "dailyReps", consecutiveReps = "consecutiveReps", timedReps = "timedReps", optionsCheck = "optionsCheck";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_layout);

		setupVariables();
	}

	String[] titles, descriptions;
	ListView optionsList;

	private void setupVariables(){
		// Replaces the process-wide default locale, which later String.format calls use, such as
		// the calorie figure in exportDB.
		Locale locale = new Locale("US");
		Locale.setDefault(locale);

		Resources res = getResources(); 
		titles = res.getStringArray(R.array.titles);
		descriptions = res.getStringArray(R.array.descriptions);

		optionsList = (ListView) findViewById(R.id.optionsList);
		MyAdapter adapter = new MyAdapter(this, titles, descriptions);
		optionsList.setAdapter(adapter);
		optionsList.setOnItemClickListener(this);

		// The database stays open for the whole life of the activity, because the dialogs'
		// handlers use myDb long after setup; closeDB runs only in onDestroy.
		openDB();

		restTimerPref = getSharedPreferences (restTimer, MODE_PRIVATE);
		repsDonePref = getSharedPreferences (repsDone, MODE_PRIVATE);
		levelPref = getSharedPreferences(level, MODE_PRIVATE);
		dailyRepsPref = getSharedPreferences(dailyReps, MODE_PRIVATE);
		consecutiveRepsPref = getSharedPreferences(consecutiveReps, MODE_PRIVATE);
		timedRepsPref = getSharedPreferences(timedReps, MODE_PRIVATE);
		optionsCalibrationCheckPref = getSharedPreferences(optionsCheck, MODE_PRIVATE);
		// Wiping this file on every creation resets the flag that position 3 sets before it opens
		// calibration.
		optionsCalibrationCheckPref.edit().clear().commit();
	}
	
	DBAdapter myDb;

	private void openDB() {
		myDb = new DBAdapter(this);
		myDb.open();
	}

	private void closeDB() {
		myDb.close();
	}

	int timerDuration;
	EditText etRestTime;
	Button Set, bCancel;

	/**
	 * Builds a fresh dialog each time it is opened and prefills it with the stored rest time,
	 * which is 60 when none has been saved. The fields below are reassigned on every opening.
	 */
	private void restTimerDialog() {
		final Dialog restTimerDialog = new Dialog(this);
		restTimerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		restTimerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		restTimerDialog.setContentView(R.layout.rest_timer_dialog);
		restTimerDialog.show();

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		// The dialog is 80% of the screen width, so a 1080-pixel-wide screen gives 864 pixels.
		int width = (int) (displaymetrics.widthPixels * 0.8);
		restTimerDialog.getWindow().setLayout(width,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		etRestTime = (EditText) restTimerDialog.findViewById(R.id.etRestTime);

		timerDuration = restTimerPref.getInt(restTimer,60);

		etRestTime.setText(""+timerDuration);
		// Puts the cursor after the prefilled digits, so typing appends to the value and does not
		// insert before it.
		etRestTime.setSelection(etRestTime.getText().length());

		etRestTime.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Asks for the soft keyboard to stay visible once the field has focus.
					restTimerDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		Set = (Button) restTimerDialog.findViewById(R.id.bSet);

		Set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty input leaves the dialog open and nothing saved.
				try {
					// parseInt rejects empty text, non-digit text and values beyond int range. Any
					// integer it accepts is stored, including zero and negative numbers.
					restTimerPref.edit().putInt(restTimer,
							Integer.parseInt(etRestTime.getText().toString())).commit();
				} catch (NumberFormatException e) {
					return;
				}

				restTimerDialog.dismiss();
			}
		});

		bCancel = (Button) restTimerDialog.findViewById(R.id.bCancel);
		bCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				restTimerDialog.dismiss();
			}
		});
	}

	TextView tvTitle;
	Button bYes, bNo;
	Dialog clearDataDialog;

	/**
	 * On confirmation it deletes all reps rows and clears five preference files. The rest-timer
	 * file and the options-check file are kept. It then marks calibration as a first run again.
	 */
	private void clearDataDialog() {
		clearDataDialog = new Dialog(this);
		clearDataDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		clearDataDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Reuses the confirmation layout and only replaces its title text. The backup and restore
		// dialogs do the same.
		clearDataDialog.setContentView(R.layout.exit_confirmation_dialog);
		clearDataDialog.show();

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int width = (int) (displaymetrics.widthPixels * 0.9);
		clearDataDialog.getWindow().setLayout(width,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		tvTitle = (TextView) clearDataDialog.findViewById(R.id.tvTitle);
		tvTitle.setText("This will clear all current app data. Are you sure you wish to continue?");

		bYes = (Button) clearDataDialog.findViewById(R.id.bYes);
		bYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearDataDialog.dismiss();
				myDb.deleteReps();
				repsDonePref.edit().clear().commit();
				levelPref.edit().clear().commit();
				dailyRepsPref.edit().clear().commit();
				consecutiveRepsPref.edit().clear().commit();
				timedRepsPref.edit().clear().commit();
				// calibrationFirstRun lives in the default preferences, not in one of the per-key
				// files. getDBInfo sets it back to false when a restored level is above 1.
				SharedPreferences Calibration = PreferenceManager.getDefaultSharedPreferences(Options.this);
				Calibration.edit().putBoolean("calibrationFirstRun", true).commit();			
				Toast.makeText(getApplicationContext(), "History has been cleared.",
						Toast.LENGTH_SHORT).show();
			}
		});
		bNo = (Button) clearDataDialog.findViewById(R.id.bNo);
		bNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearDataDialog.dismiss();
			}
		});
	}

	/**
	 * Shares the clearDataDialog field with the other confirmation dialogs. Only the newest dialog
	 * is held there, and each listener closes over that field.
	 */
	private void backupDialog() {
		clearDataDialog = new Dialog(this);
		clearDataDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		clearDataDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		clearDataDialog.setContentView(R.layout.exit_confirmation_dialog);
		clearDataDialog.show();

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int width = (int) (displaymetrics.widthPixels * 0.9);
		clearDataDialog.getWindow().setLayout(width,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		tvTitle = (TextView) clearDataDialog.findViewById(R.id.tvTitle);
		tvTitle.setText("Are you sure you wish to make a backup?\n\nThis will override your previous backup.");

		bYes = (Button) clearDataDialog.findViewById(R.id.bYes);
		bYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exportDB();
				clearDataDialog.dismiss();
			}
		});
		bNo = (Button) clearDataDialog.findViewById(R.id.bNo);
		bNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearDataDialog.dismiss();
			}
		});
	}

	/**
	 * Scratch values shared by exportDB, levelCheck and getDBInfo. Between calls they keep
	 * whatever the last call wrote.
	 */
	int daily, consecutive, timed, reps, levelCheck;
	String levelDB;

	/**
	 * Nothing runs, and no toast appears, unless external storage is writable. Today's progress
	 * lives only in preferences until this method puts it into the database for the copy.
	 */
	private void exportDB(){
		try {		
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				// Resolved under the system data directory to the app's database file. The backup
				// is a single file named "Push-ups Trainer" at the root of external storage.
				String  currentDBPath = "//data//talvavo.pushups.trainer//databases//MyDb";
				String backupDBPath = "Push-ups Trainer";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				Date d = new Date();
				// The date is kept in two forms: yyyy-MM-dd is what getDBInfo compares against,
				// and dd-MM-yyyy is for display.
				CharSequence s  = DateFormat.format("yyyy-MM-dd", d.getTime());
				String date = String.valueOf(s);
				CharSequence s2 = DateFormat.format("dd-MM-yyyy", d.getTime());
				String dateDisplayed = String.valueOf(s2);

				reps = repsDonePref.getInt(repsDone, 0);
				// Half a calorie per rep, with two decimals, so 25 reps gives "12.50".
				String calories = String.format("%.2f", reps*0.5);
				levelPref = getSharedPreferences(level, MODE_PRIVATE);

				levelCheck();

				// A day with no reps gets no row. The finally block below checks the same
				// condition, so only a row inserted here is removed.
				if (reps > 0){
					myDb.insertRepsRow(date, dateDisplayed, reps, calories, levelDB, levelCheck);
				}

				// The challenge table is emptied first, so it holds exactly one row when copied,
				// and getDBInfo's last challenge row is this one.
				myDb.deleteChallenges();
				daily = dailyRepsPref.getInt(dailyReps, 0);
				consecutive = consecutiveRepsPref.getInt(consecutiveReps, 0);
				timed = timedRepsPref.getInt(timedReps, 0);
				myDb.insertChallengeRow(daily, consecutive, timed);				

				try {
					// If the database file is missing, nothing is copied and no toast appears, but
					// the finally block still removes today's row.
					if (currentDB.exists()) {
						try (FileChannel src = new FileInputStream(currentDB).getChannel();
								FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
							// Copies the whole file in one call; try-with-resources closes both
							// channels even if the copy throws.
							dst.transferFrom(src, 0, src.size());
						}
						Toast.makeText(getApplicationContext(), "Backup successful!",
								Toast.LENGTH_SHORT).show();
					}
				} finally {
					// Must run after the copy, also a failed one, so the backup file contains
					// today's row while the live database does not.
					if (reps > 0){
						deleteRow();
					}
				}
			}
		} catch (Exception e) {
			// Any exception lands here, including one from the database inserts. If that happens
			// before the inner try, its finally block never runs, and an inserted row stays.
			Toast.makeText(getApplicationContext(), "Backup failed!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletes whatever row the reps cursor yields last, on the expectation that this is the one
	 * just inserted. With no rows, moveToLast fails and getLong throws.
	 */
	private void deleteRow(){
		Cursor cursor = myDb.getRepsRows();
		cursor.moveToLast();
		long idDB = cursor.getLong(DBAdapter.COL_ROWID);	

		myDb.deleteRepsRow(idDB);

		cursor.close();
	}

	/**
	 * Turns the stored level 1 to 37 into a "stage-step" label with four steps per stage. For
	 * example, 14 gives (14-1)/4+1 = 4 and (14-1)%4+1 = 2, so "4-2". 37 gives "10". The level is 1
	 * when none is stored. Any other value leaves levelDB as it was.
	 */
	private void levelCheck(){

		levelCheck = levelPref.getInt(level, 1);

		if (levelCheck == 1){
			levelDB = "1-1";
		} else if (levelCheck == 2){
			levelDB = "1-2";
		} else if (levelCheck == 3){
			levelDB = "1-3";
		} else if (levelCheck == 4){
			levelDB = "1-4";
		} else if (levelCheck == 5){
			levelDB = "2-1";
		} else if (levelCheck == 6){
			levelDB = "2-2";
		} else if (levelCheck == 7){
			levelDB = "2-3";
		} else if (levelCheck == 8){
			levelDB = "2-4";
		} else if (levelCheck == 9){
			levelDB = "3-1";
		} else if (levelCheck == 10){
			levelDB = "3-2";
		} else if (levelCheck == 11){
			levelDB = "3-3";
		} else if (levelCheck == 12){
			levelDB = "3-4";
		} else if (levelCheck == 13){
			levelDB = "4-1";
		} else if (levelCheck == 14){
			levelDB = "4-2";
		} else if (levelCheck == 15){
			levelDB = "4-3";
		} else if (levelCheck == 16){
			levelDB = "4-4";
		} else if (levelCheck == 17){
			levelDB = "5-1";
		} else if (levelCheck == 18){
			levelDB = "5-2";
		} else if (levelCheck == 19){
			levelDB = "5-3";
		} else if (levelCheck == 20){
			levelDB = "5-4";
		} else if (levelCheck == 21){
			levelDB = "6-1";
		} else if (levelCheck == 22){
			levelDB = "6-2";
		} else if (levelCheck == 23){
			levelDB = "6-3";
		} else if (levelCheck == 24){
			levelDB = "6-4";
		} else if (levelCheck == 25){
			levelDB = "7-1";
		} else if (levelCheck == 26){
			levelDB = "7-2";
		} else if (levelCheck == 27){
			levelDB = "7-3";
		} else if (levelCheck == 28){
			levelDB = "7-4";
		} else if (levelCheck == 29){
			levelDB = "8-1";
		} else if (levelCheck == 30){
			levelDB = "8-2";
		} else if (levelCheck == 31){
			levelDB = "8-3";
		} else if (levelCheck == 32){
			levelDB = "8-4";
		} else if (levelCheck == 33){
			levelDB = "9-1";
		} else if (levelCheck == 34){
			levelDB = "9-2";
		} else if (levelCheck == 35){
			levelDB = "9-3";
		} else if (levelCheck == 36){
			levelDB = "9-4";
		} else if (levelCheck == 37){
			levelDB = "10";
		}
	}


	/**
	 * Same dialog pattern as backupDialog, but Yes runs importDB.
	 */
	private void restoreDialog() {
		clearDataDialog = new Dialog(this);
		clearDataDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		clearDataDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		clearDataDialog.setContentView(R.layout.exit_confirmation_dialog);
		clearDataDialog.show();

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int width = (int) (displaymetrics.widthPixels * 0.9);
		clearDataDialog.getWindow().setLayout(width,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		tvTitle = (TextView) clearDataDialog.findViewById(R.id.tvTitle);
		tvTitle.setText("Are you sure you wish to restore your backup?\n\nYou will lose all progress made after your last backup.");

		bYes = (Button) clearDataDialog.findViewById(R.id.bYes);
		bYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				importDB();
				clearDataDialog.dismiss();
			}
		});
		bNo = (Button) clearDataDialog.findViewById(R.id.bNo);
		bNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearDataDialog.dismiss();
			}
		});
	}

	/**
	 * Compared with exportDB, the two File names are swapped here. backupDB is the live database
	 * path and currentDB is the external file, so the copy runs from external storage into the
	 * app's database.
	 */
	private void importDB(){
		try {		
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				String  currentDBPath = "//data//talvavo.pushups.trainer//databases//MyDb";
				String backupDBPath = "Push-ups Trainer";
				File backupDB = new File(data, currentDBPath);
				File currentDB = new File(sd, backupDBPath);

				try (FileChannel src = new FileInputStream(currentDB).getChannel();
						FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
					dst.transferFrom(src, 0, src.size());
				}
				Toast.makeText(getApplicationContext(), "Backup successfully restored!",
						Toast.LENGTH_SHORT).show();

				//Clear previous data
				repsDonePref.edit().putInt(repsDone, 0).commit();

				// getDBInfo may put today's reps back into preferences right after they are
				// zeroed.
				getDBInfo();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Restore failed!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs at least one row in each table. An empty cursor makes the reads throw, and importDB's
	 * catch then shows the failure toast after the success toast.
	 */
	private void getDBInfo(){
		//Setting reps done today
		Cursor cursor = myDb.getRepsRows();
		cursor.moveToLast();
		String date = cursor.getString(DBAdapter.COL_DATE);

		CharSequence s  = DateFormat.format("yyyy-MM-dd", new Date().getTime());
		String todaysDate = String.valueOf(s);

		// This mirrors exportDB. A backup taken today holds a row that the live database never
		// kept, so its reps go back into preferences and the row is deleted.
		if (date.equals(todaysDate)){
			reps = cursor.getInt(DBAdapter.COL_REPS);
			repsDonePref.edit().putInt(repsDone, reps).commit();
			deleteRow();
		}

		//Set level
		levelCheck = cursor.getInt(DBAdapter.COL_LEVEL_VALUE);
		levelPref.edit().putInt(level, levelCheck).commit();

		//Skip first-run calibration if the restored level is above 1.
		if (levelCheck > 1){
			SharedPreferences Calibration = PreferenceManager.getDefaultSharedPreferences(Options.this);
			Calibration.edit().putBoolean("calibrationFirstRun", false).commit();	
		}

		cursor.close();

		// exportDB leaves exactly one challenge row, so the last row holds the backed-up counters.
		Cursor challengeCursor = myDb.getChallengeRows();
		challengeCursor.moveToLast();
		
		//Set daily reps
		dailyRepsPref.edit().putInt(dailyReps, challengeCursor.getInt(DBAdapter.COL_DAILY)).commit();
		
		//Set consecutive reps
		consecutiveRepsPref.edit().putInt(consecutiveReps, challengeCursor.getInt(DBAdapter.COL_CONSECUTIVE)).commit();
		
		//Set timed reps
		timedRepsPref.edit().putInt(timedReps, challengeCursor.getInt(DBAdapter.COL_TIMED)).commit();
		
		challengeCursor.close();
	}

	/**
	 * Positions follow MyAdapter's layout. Positions 0 and 8 are separators and have no case, so
	 * clicking them does nothing. Screens are started by action string.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (position) {
		case 1:
			Intent notifications = new Intent("PushupsNotifications");
			startActivity(notifications);
			break;
		case 2:
			restTimerDialog();
			break;
		case 3:
			// Sets the flag, which setupVariables clears on its next run, before calibration
			// starts.
			optionsCalibrationCheckPref.edit().putBoolean(optionsCheck, true).commit();
			Intent calibration = new Intent("PushupsCalibration");
			startActivity(calibration);
			break;
		case 4:
			Intent form = new Intent("PushupsForm");
			startActivity(form);
			break;
		case 5:
			clearDataDialog();
			break;
		case 6:
			backupDialog();
			break;
		case 7:
			restoreDialog();
			break;
		case 9:
			// Tries the store app first and falls back to the web page when no app handles the
			// market scheme.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
			break;
		case 10:
			Intent feedbackMail = new Intent(Intent.ACTION_SEND);

			// The rfc822 type narrows the chooser to mail apps.
			feedbackMail.setType("message/rfc822");
			feedbackMail.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@sample-studio.example"});
			feedbackMail.putExtra(Intent.EXTRA_SUBJECT, "Push-Ups Trainer Feedback");
			feedbackMail.putExtra(Intent.EXTRA_TEXT   , "Dear Sample Studio, \r\n \r\n");
			try {
				startActivity(Intent.createChooser(feedbackMail, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(Options.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:%22Sample Studio%22")));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
			}
			break;	
		case 12:
			Intent recommendMail = new Intent(Intent.ACTION_SEND);

			recommendMail.setType("message/rfc822");
			recommendMail.putExtra(Intent.EXTRA_SUBJECT, "I recommend the Android Application Push-Ups Trainer!");
			String googleMarketAddress = "https://play.google.com/store/apps/details?id=talvavo.pushups.trainer";
			// fromHtml turns the anchor into a clickable span inside the message text.
			recommendMail.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml("I have been using the Android application Push-Ups Trainer, and thought you might like it too. You can find and download it from your Android phone <a href=\"" + googleMarketAddress + "\">here.</a>"));
			try {
				startActivity(Intent.createChooser(recommendMail, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(Options.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in setupVariables; the activity does nothing with it after
		// this.
		closeDB();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Inflates a new row on every call and ignores convertView. The row count comes from the
	 * titles array, and descriptions must be at least as long.
	 */
	class MyAdapter extends ArrayAdapter<String>{
		Context context;

		String[] titleArray;
		String[] descriptionArray;
		int[] images;

		MyAdapter(Context c, String[] titles, String[] desc){
			super(c, R.layout.options_row, R.id.tvMainHeading,  titles);
			this.context = c;
			this.titleArray = titles;
			this.descriptionArray = desc;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row; 
			
			// Position 0 heads the "General" group, and position 8 starts the "Other" group; both
			// use the separator layout.
			if(position == 0){
				row = layoutInflater.inflate(R.layout.seperator_row, parent, false);

				TextView seperator = (TextView) row.findViewById(R.id.tvSeperator);
				seperator.setText("General");
			}else if(position == 6){
				// Positions 6 and 7 are backup and restore. They use the second row layout, and
				// their description is set but hidden.
				row = layoutInflater.inflate(R.layout.options_row2, parent, false);		

				TextView myTitle = (TextView) row.findViewById(R.id.tvMainHeading);
				TextView myDescription = (TextView) row.findViewById(R.id.tvSubHeading);

				myTitle.setText(titleArray[position]);
				myDescription.setText(descriptionArray[position]);
				// INVISIBLE still keeps the description's space in the layout, unlike GONE.
				myDescription.setVisibility(View.INVISIBLE);
			}else if(position == 7){
				row = layoutInflater.inflate(R.layout.options_row2, parent, false);		

				TextView myTitle = (TextView) row.findViewById(R.id.tvMainHeading);
				TextView myDescription = (TextView) row.findViewById(R.id.tvSubHeading);

				myTitle.setText(titleArray[position]);
				myDescription.setText(descriptionArray[position]);
				myDescription.setVisibility(View.INVISIBLE);
			}else if(position == 8){
				row = layoutInflater.inflate(R.layout.seperator_row, parent, false);

				TextView seperator = (TextView) row.findViewById(R.id.tvSeperator);
				seperator.setText("Other");
			} else { 
				// Every other position shows its title and description from the arrays at the same
				// index.
				row = layoutInflater.inflate(R.layout.options_row, parent, false);		

				TextView myTitle = (TextView) row.findViewById(R.id.tvMainHeading);
				TextView myDescription = (TextView) row.findViewById(R.id.tvSubHeading);

				myTitle.setText(titleArray[position]);
				myDescription.setText(descriptionArray[position]);
			}
			return row;
		}
	}
}
