/*
 * Runs the home screen of a push-up trainer. onCreate wires the buttons, opens one DBAdapter for
 * the activity's life, and a second later seeds the level table on first run only. Each onResume
 * refreshes the level image and name, rolls a finished day's reps into the history table,
 * recomputes best, total and average from that table plus today's stored count, and picks an
 * advert background. State is shared through SharedPreferences files named by the static strings,
 * and the order of the resume steps matters. Back must be pressed twice within two seconds to
 * exit.
 */
package talvavo.pushups.trainer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends Activity implements OnClickListener {
	
	//Shared Preferences
	public static String level = "level";
	/**
	 * Each of these strings is both a SharedPreferences file name and, apart from
	 * NotificationState, the key read inside it; e.g. the file "level" holds the key "level",
	 * while the file named by NotificationState is read with the key "notificationState".
	 */
	public static String NotificationState = "notificationState";
	public static String repsDone = "repsDone";
	public static String day = "day";
	public static String dayDisplayed = "dayDisplayed";
	public static String rating = "rating";
	
	//INT
	int levelCheck; 			//uses above level string
	/**
	 * Scratch value shared by getDBInfo, dailyResetCheck and checkForDuplicate; it holds whatever
	 * was read last and carries no meaning between calls.
	 */
	int reps;					//uses above repsDone string
	/**
	 * Number of days covered by the history, counted inclusively; it is the divisor for the
	 * average and is at least 1 once getDBInfo has run.
	 */
	int count;					//uses dbAdapter data
	int todaysReps;				//uses dbAdapter data and above repsDone string
	int max;
	int ratingCount;			//uses above rating string
	
	//Boolean
	Boolean notificationsCheck; //uses above NotificationState string
	/**
	 * True only during the two seconds after a first back press.
	 */
	Boolean exitCheck;			//exit - Back button

	//String
	String levelDB;				//level name saved with each day's record
	String daySaved;			//uses above day string
	String dateDisplayed;		//uses above dayDisplayed string
	/**
	 * Today in yyyy-MM-dd form, the same form as the stored "day" value, so the two strings can be
	 * compared with equals.
	 */
	String currentDay;			//get current day

	//OBJECTS
	Button workout, challenge, chart, history, options, notifications;
	Button bAdvert, bRate, bLater, bNever; //b stands for button
	RelativeLayout bStats;
	Handler handler, exitHandler;						//Delayed database check, Back pressed exit/toast
	Toast exitToast = null;								//Back pressed exit previous toast view
	DBAdapter myDb;
	SharedPreferences dayDisplayedPref, daySavedPref, levelPref, NotificationsCheck, repsDonePref, ratingCountPref;
	SharedPreferences ratingNever;
	ImageView ivLevel;  				//uses above level string
	Intent resetIntent;				
	TextView tvBest, tvAverage, tvTotal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		//Set Up
		setupVariables();

		// The seeding check is posted to the main thread with a 1000 ms delay; if the activity is
		// destroyed first, onDestroy removes it before the adapter is closed.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				checkForDatabase();
				
			}
		}, 1000);
		
	}

	/**
	 * Must run before onResume, which reads the views, preference files and myDb assigned here.
	 */
	private void setupVariables()
	{

		//Set Local
		Locale locale = new Locale("US");
		// This sets the process-wide default locale, which the later String.format and
		// SimpleDateFormat calls in this class use because they pass no locale of their own.
		Locale.setDefault(locale);
		
		//Buttons
		workout = (Button) findViewById(R.id.bWorkout);
		challenge = (Button) findViewById(R.id.bChallenge);
		chart = (Button) findViewById(R.id.bChart);
		history = (Button) findViewById(R.id.bHistory);
		options = (Button) findViewById(R.id.bOptions);
		notifications = (Button) findViewById(R.id.bNotifications);
		bAdvert = (Button) findViewById(R.id.bAdvert);
		
		//Set onClick Listeners
		workout.setOnClickListener(this);
		challenge.setOnClickListener(this);
		chart.setOnClickListener(this);
		history.setOnClickListener(this);
		options.setOnClickListener(this);
		notifications.setOnClickListener(this);
		bAdvert.setOnClickListener(this);
			
		//dataBase
		openDB();
		
		//Variables
		exitCheck = false;
		
		handler = new Handler();
		exitHandler = new Handler();
		
		//Level Image View
		ivLevel = (ImageView) findViewById(R.id.ivLevel);
		
		//Stats Button
		bStats = (RelativeLayout) findViewById(R.id.bStats);
		bStats.setOnClickListener(this);
		
		//Shared Preferences
		levelPref = getSharedPreferences(level, MODE_PRIVATE);
		// Defaults to 1 when no level is stored; levelCheck() reads it again on every resume.
		levelCheck = levelPref.getInt("level", 1);

		NotificationsCheck = getSharedPreferences(NotificationState, MODE_PRIVATE);
		
		repsDonePref = getSharedPreferences(repsDone, MODE_PRIVATE);
        
		//TextViews
		tvBest = (TextView) findViewById(R.id.tvBest);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvAverage = (TextView) findViewById(R.id.tvAverage);
		
	}
	
/////////////////////ASKS FOR RATING DIALOG AFTER A DEFINED INT/////////////////////////////////////////////////////////////////////	
	
	private void ratingCountCheck() {
		
		// Only read and cleared in this class; the default of 0 keeps the dialog away until the
		// count is at least 3.
		ratingCountPref = getSharedPreferences(rating, MODE_PRIVATE);
		ratingCount = ratingCountPref.getInt("rating", 0);
		
		// The "ratingNever" flag lives in the default preferences, not in the "rating" file, so
		// clearing the count in ratingDialog leaves it in place.
		ratingNever = PreferenceManager.getDefaultSharedPreferences(this);
		
			//shows the dialog once the count reaches 3, unless rating was already done or declined
		if ((ratingCount >= 3) && (!ratingNever.getBoolean("ratingNever", false))) {
		
			// Checked on every resume; e.g. a count of 3 with the flag still false shows the
			// dialog, and because the count is then cleared it will not show again until the count
			// reaches 3 once more.
			ratingDialog();
			
		}
		
	}
	
	private void ratingDialog() {
		
		// Not cancelable, so back or an outside tap cannot close it; only one of the three buttons
		// below does.
		final Dialog ratingDialog = new Dialog(this);
		ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ratingDialog.setCancelable(false);
		ratingDialog.setContentView(R.layout.rating_dialog);
		ratingDialog.show();
		
		// The count is cleared as soon as the dialog is shown, so "Later" simply restarts counting
		// from 0, while Rate and Never also set the flag that stops the dialog for good.
		ratingCountPref.edit().clear().commit();
		
		//Rate
		bRate = (Button) ratingDialog.findViewById(R.id.bRate);
		bRate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tries the store app's market: scheme first; if no activity handles it,
				// ActivityNotFoundException leads to the same page over https-less web URL in a
				// browser.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				
				try {
					
					startActivity(goToMarket);
				
				} catch (ActivityNotFoundException e) {
					
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}	
				
				// The flag is set once the store page is launched, whether or not a rating is
				// left.
				ratingNever.edit().putBoolean("ratingNever", true).commit();
				
				ratingDialog.dismiss();
				
			}
			
		});
		
		//Later 
		bLater = (Button) ratingDialog.findViewById(R.id.bLater);
		bLater.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Leaves the flag false, so the dialog can return later.
				ratingDialog.dismiss();
								
			}
			
		});
		
		//Never
		bNever = (Button) ratingDialog.findViewById(R.id.bNever);
		bNever.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ratingDialog.dismiss();
				
				ratingNever.edit().putBoolean("ratingNever", true).commit();
								
			}
			
		});

	}
	
////////////DATABASE STUFF//////////////////////////////////////////////////////////////////////////////////////
	private void openDB() {
		
		// Opened once here and closed only in onDestroy; every cursor in this class comes from
		// this instance.
		myDb = new DBAdapter(this);
		myDb.open();
		
	}
	
	private void closeDB() {
		
		myDb.close();
	}
	
	//Meant to prevent the database insert event from happening EVERY TIME app gets used. 
	//Adds database levels the very first time the app is used
	private void checkForDatabase() {
		
		//Shared Preferences
		SharedPreferences Database = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing key reads as true, meaning a first run; after the rows are inserted the flag
		// is stored as false so later launches skip the insert.
		if (Database.getBoolean("databaseEmpty", true)) {
			
			insertDatabase();
			
			Database.edit().putBoolean("databaseEmpty", false).commit();
					
		}
	}
		
	/**
	 * Inserts 37 rows, one for each level value from 1 to 37 that levelCheck() handles; the eight
	 * numbers per row are padded with zeros, so the first rows have five non-zero values and later
	 * rows up to eight.
	 */
	private void insertDatabase() {
		
		//LEVEL 1
		myDb.insertRow(3, 2, 2, 2, 2, 0, 0, 0);
		myDb.insertRow(4, 3, 3, 3, 2, 0, 0, 0);
		myDb.insertRow(5, 4, 4, 4, 3, 0, 0, 0);
		myDb.insertRow(6, 6, 5, 4, 4, 0, 0, 0);
				
		//LEVEL 2
		myDb.insertRow(8, 7, 6, 5, 4, 0, 0, 0);
		myDb.insertRow(8, 8, 7, 6, 6, 0, 0, 0);
		myDb.insertRow(9, 8, 8, 8, 7, 0, 0, 0);
		myDb.insertRow(10, 10, 9, 8, 8, 0, 0, 0);
		
		//LEVEL 3
		myDb.insertRow(11, 11, 10, 9, 9, 0, 0, 0);
		myDb.insertRow(13, 12, 11, 10, 9, 0, 0, 0);
		myDb.insertRow(15, 14, 11, 11, 9, 0, 0, 0);
		myDb.insertRow(16, 14, 12, 12, 11, 0, 0, 0);

		//LEVEL 4
		myDb.insertRow(17, 16, 14, 12, 11, 0, 0, 0);
		myDb.insertRow(18, 17, 16, 16, 13, 0, 0, 0);
		myDb.insertRow(20, 19, 17, 18, 16, 0, 0, 0);
		myDb.insertRow(24, 22, 20, 19, 15, 0, 0, 0);
		
		//LEVEL 5
		myDb.insertRow(27, 25, 20, 20, 18, 0, 0, 0);
		myDb.insertRow(28, 26, 23, 22, 21, 0, 0, 0);
		myDb.insertRow(30, 27, 26, 23, 24, 0, 0, 0);
		myDb.insertRow(34, 29, 28, 25, 24, 0, 0, 0);

		//LEVEL 6
		myDb.insertRow(36, 32, 29, 27, 26, 0, 0, 0);
		myDb.insertRow(30, 29, 28, 25, 25, 23, 0, 0);
		myDb.insertRow(34, 30, 30, 26, 26, 24, 0, 0);
		myDb.insertRow(37, 32, 32, 27, 27, 25, 0, 0);
		
		//LEVEL 7
		myDb.insertRow(41, 34, 32, 29, 29, 25, 0, 0);
		myDb.insertRow(38, 33, 28, 26, 26, 25, 24, 0);
		myDb.insertRow(40, 34, 31, 27, 27, 26, 25, 0);
		myDb.insertRow(42, 35, 33, 28, 29, 27, 26, 0);

		//LEVEL 8
		myDb.insertRow(44, 36, 34, 29, 31, 29, 27, 0);
		myDb.insertRow(42, 35, 33, 29, 28, 27, 26, 25);
		myDb.insertRow(45, 37, 35, 31, 30, 29, 27, 26);
		myDb.insertRow(47, 39, 37, 33, 31, 31, 30, 27);
		
		//LEVEL 9
		myDb.insertRow(50, 40, 40, 35, 32, 32, 32, 29);
		myDb.insertRow(53, 43, 40, 37, 35, 34, 33, 30);
		myDb.insertRow(56, 46, 42, 39, 36, 35, 35, 31);
		myDb.insertRow(59, 48, 44, 41, 38, 37, 36, 32);
		
		//LEVEL 10
		myDb.insertRow(59, 48, 44, 41, 38, 37, 36, 32);
		
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
//LEVEL STATS DATA & DAYS SINCE 1ST WORKOUT//////////////////////////////////////////////////////////////////////	
	private void getDBInfo() {
		
		//Number of days recording reps.
		getDayDifference();
		// Makes the span inclusive; e.g. a first record two days before the last gives a
		// difference of 2 and count 3, and with no records count becomes 1, so the average below
		// never divides by zero.
		count++;
		
		//Cursor
		Cursor cursor = myDb.getRepsRows();
		
		//Variables
		int totalReps = 0;
		// The view's text doubles as the running maximum: it starts at "0", and every row's reps
		// is compared with the number parsed back from it.
		tvBest.setText("0");

		//Cursor
		if (cursor.moveToFirst()) {
			
			do {
	
				reps = cursor.getInt(DBAdapter.COL_REPS);
				totalReps += reps;

				if (reps > Integer.parseInt(tvBest.getText().toString()))
				{
					
					tvBest.setText("" + reps);
							
				}
					
			} while (cursor.moveToNext());
			
		}
		
		cursor.close();

		//Add in today's reps
		todaysReps = repsDonePref.getInt("repsDone", 0);
		// Today's reps are not in the table yet, so they are added to the total here and checked
		// against the best separately below.
		totalReps += todaysReps;
		
		//Set Text Views
		tvTotal.setText("" + totalReps);		
		// Integer division truncates; e.g. 25 reps over 3 days shows 8.
		tvAverage.setText("" + (totalReps / count));
		
		if (todaysReps > Integer.parseInt(tvBest.getText().toString())) {
			
			tvBest.setText("" + todaysReps);
		
		}
		
	}
	
	private void getDayDifference() {
		
		//Cursor
		Cursor cursor = myDb.getRepsRows();
				
		//dayDifference
		Date firstDate = null, currentDate = null;
		
    	if (cursor.getCount() > 0) {
    	
    		cursor.moveToFirst();
    		
	    	//GET "date" in firstRow
	    	SimpleDateFormat dfDate = new SimpleDateFormat("dd-MM-yyyy");
	    	
	    	//GET "current Date"
	    	Calendar cal = Calendar.getInstance();
	    	
	    	//Check the first day recorded, compare to day today, take smaller day.
	    	//Get the last day, Compare to day today, take bigger day. 
	    	
	    	try {
	    		
	    		// Reads the dd-MM-yyyy display date of the first row in the cursor; the last row
	    		// is read the same way below.
	    		firstDate = dfDate.parse(cursor.getString(DBAdapter.COL_DATE_DISPLAYED));    //dd-MM-yyyy
	    		
	    		// Formatting then parsing drops the time of day, so today is midnight, just like
	    		// the parsed stored dates.
	    		currentDate = dfDate.parse(dfDate.format(cal.getTime()));  //Today's date
	    		
	    		cursor.moveToLast();
	    		
	    		//dd-MM-yyyy
	    		Date lastDate = dfDate.parse(cursor.getString(DBAdapter.COL_DATE_DISPLAYED));
	    		
	    		//USER checks
	    		if (currentDate.getTime() < firstDate.getTime()) {
	    			
	    			// Clamps the range so it always covers today: if today is before the first
	    			// record, the span starts today; if the last record is after today, the span
	    			// ends there.
	    			firstDate = currentDate;
	    			
	    		}
	    		
	    		if (lastDate.getTime() > currentDate.getTime()) {
		    			
		    			currentDate = lastDate;
		    			
		    		}			    		
	    		
	    	} catch (ParseException e) {
	    		
	    		e.printStackTrace();
	    		
	    	}

	    	//Millisecond to Day Conversion, rounded so a 23 or 25 hour day at a clock change counts as one
	    	int diffInDays = (int) Math.round((currentDate.getTime() - firstDate.getTime())/(1000.0 * 60 * 60 * 24));

	    	count = diffInDays;
	    	
    	} else
    	{
    		// With no history the span is 0, and getDBInfo's increment turns it into 1.
    		count = 0;
    	}
    	cursor.close();
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
////////////LEVEL & DAILY RESET CHECK//////////////////////////////////////////////////////////////////////
	//Checks users level & sets level name per exercise
	private void levelCheck() {

		// Read again on every resume rather than relying on the value from setupVariables.
		levelCheck = levelPref.getInt("level", 1);

		//Level 1
		if (levelCheck == 1) {
			
			ivLevel.setImageResource(R.drawable.level_1);
			// Values 1 to 36 map to "major-minor" names, four per major level, i.e. major = (v -
			// 1) / 4 + 1 and minor = (v - 1) % 4 + 1; e.g. 14 gives "4-2". 37 gives "10", and any
			// other value leaves both the image and levelDB unchanged.
			levelDB = "1-1";
		
		} else if (levelCheck == 2) {
			
			ivLevel.setImageResource(R.drawable.level_1);
			levelDB = "1-2";
		
		} else if (levelCheck == 3) {
			
			ivLevel.setImageResource(R.drawable.level_1);
			levelDB = "1-3";
		
		} else if (levelCheck == 4) {
			
			ivLevel.setImageResource(R.drawable.level_1);
			levelDB = "1-4";
		
		//Level 2	
		} else if (levelCheck == 5) {
			
			ivLevel.setImageResource(R.drawable.level_2);
			levelDB = "2-1";
		
		} else if (levelCheck == 6) {
			
			ivLevel.setImageResource(R.drawable.level_2);
			levelDB = "2-2";
			
		} else if (levelCheck == 7) {
			
			ivLevel.setImageResource(R.drawable.level_2);
			levelDB = "2-3";
			
		} else if (levelCheck == 8) {
			
			ivLevel.setImageResource(R.drawable.level_2);
			levelDB = "2-4";
			
		//Level 3	
		} else if (levelCheck == 9) {
			
			ivLevel.setImageResource(R.drawable.level_3);
			levelDB = "3-1";
			
		} else if (levelCheck == 10) {
			
			ivLevel.setImageResource(R.drawable.level_3);
			levelDB = "3-2";
			
		} else if (levelCheck == 11) {
			
			ivLevel.setImageResource(R.drawable.level_3);
			levelDB = "3-3";
			
		} else if (levelCheck == 12) {
			
			ivLevel.setImageResource(R.drawable.level_3);
			levelDB = "3-4";
			
		//Level 4
		} else if (levelCheck == 13) {
					
			ivLevel.setImageResource(R.drawable.level_4);
			levelDB = "4-1";
			
		} else if (levelCheck == 14) {
					
				ivLevel.setImageResource(R.drawable.level_4);
				levelDB = "4-2";
		
		} else if (levelCheck == 15) {
			
			ivLevel.setImageResource(R.drawable.level_4);
			levelDB = "4-3";
			
		} else if (levelCheck == 16) {
				
			ivLevel.setImageResource(R.drawable.level_4);
			levelDB = "4-4";
		
		//Level 5	
		} else if (levelCheck == 17) {
			
			ivLevel.setImageResource(R.drawable.level_5);
			levelDB = "5-1";
			
		} else if (levelCheck == 18) {
			
			ivLevel.setImageResource(R.drawable.level_5);
			levelDB = "5-2";
			
		} else if (levelCheck == 19) {
			
			ivLevel.setImageResource(R.drawable.level_5);
			levelDB = "5-3";
			
		} else if (levelCheck == 20) {
			
			ivLevel.setImageResource(R.drawable.level_5);
			levelDB = "5-4";

		//Level 6	
		} else if (levelCheck == 21) {
			
			ivLevel.setImageResource(R.drawable.level_6);
			levelDB = "6-1";
			
		} else if (levelCheck == 22) {
			
			ivLevel.setImageResource(R.drawable.level_6);
			levelDB = "6-2";
			
		} else if (levelCheck == 23) {
			
			ivLevel.setImageResource(R.drawable.level_6);
			levelDB = "6-3";
			
		} else if (levelCheck == 24) {
			
			ivLevel.setImageResource(R.drawable.level_6);
			levelDB = "6-4";

		//Level 7	
		} else if (levelCheck == 25) {
			
			ivLevel.setImageResource(R.drawable.level_7);
			levelDB = "7-1";
			
		} else if (levelCheck == 26) {
			
			ivLevel.setImageResource(R.drawable.level_7);
			levelDB = "7-2";
			
		} else if (levelCheck == 27) {
			
			ivLevel.setImageResource(R.drawable.level_7);
			levelDB = "7-3";
			
		} else if (levelCheck == 28) {
			
			ivLevel.setImageResource(R.drawable.level_7);
			levelDB = "7-4";

		//Level 8	
		} else if (levelCheck == 29) {
			
			ivLevel.setImageResource(R.drawable.level_8);
			levelDB = "8-1";
			
		} else if (levelCheck == 30) {
			
			ivLevel.setImageResource(R.drawable.level_8);
			levelDB = "8-2";
			
		} else if (levelCheck == 31) {
			
			ivLevel.setImageResource(R.drawable.level_8);
			levelDB = "8-3";
			
		} else if (levelCheck == 32) {
			
			ivLevel.setImageResource(R.drawable.level_8);
			levelDB = "8-4";
			
		//Level 9	
		} else if (levelCheck == 33) {
					
			ivLevel.setImageResource(R.drawable.level_9);
			levelDB = "9-1";
			
		} else if (levelCheck == 34) {
					
				ivLevel.setImageResource(R.drawable.level_9);
				levelDB = "9-2";
		
		} else if (levelCheck == 35) {
			
			ivLevel.setImageResource(R.drawable.level_9);
			levelDB = "9-3";
			
		} else if (levelCheck == 36) {
				
			ivLevel.setImageResource(R.drawable.level_9);
			levelDB = "9-4";
			
		//Level 10	
		} else if (levelCheck == 37) {
					
			ivLevel.setImageResource(R.drawable.level_10);
			levelDB = "10";
			
		}
		
	}
	
	//Checks if saved day is different from current day, if true, saves daily information to database
	//The user's level is saved with each day's record
	private void dailyResetCheck() {
			
			//DATE & TIME
			//CHECK 1
			daySavedPref = getSharedPreferences(day, MODE_PRIVATE);
			// An empty string means no day is open; the default "" covers a first run.
			daySaved = daySavedPref.getString("day", "");
			
			//CHECK 2
			dayDisplayedPref = getSharedPreferences(dayDisplayed, MODE_PRIVATE);
			dateDisplayed = dayDisplayedPref.getString("dayDisplayed", "");
				
			//Today's date
			Date d = new Date();
			// yyyy-MM-dd is the comparison key, and the dd-MM-yyyy form stored beside it is what
			// getDayDifference parses.
			CharSequence s = DateFormat.format("yyyy-MM-dd", d.getTime());
			
			//Current Day as String
			currentDay = String.valueOf(s);
			
			// Opens today as the current day, storing both date forms; on such a resume the
			// comparison below is false, so nothing is inserted.
			if (daySaved.equals("")) {
			
				//set daySaved to today
				daySaved = String.valueOf(s);
				
				//Yyyy-MM-dd
				daySavedPref.edit().putString("day", daySaved).commit();

				dateDisplayed = String.valueOf(DateFormat.format("dd-MM-yyyy", d.getTime()));
				
				//dd-MM-yyyy
				dayDisplayedPref.edit().putString("dayDisplayed", dateDisplayed).commit();
				
			}
			
			//Insert current Reps/Day into Database
			if (!daySaved.equals(currentDay)) {
				
				// Reached only when the open day is not today; e.g. an open earlier day with 20
				// reps inserts one row with calories "10.00" (20 × 0.5) and the current level name
				// and number.
				reps = repsDonePref.getInt("repsDone", 0);

				if (reps > 0) {
					
					// Two decimal places, formatted with the default locale set in setupVariables.
					String calories = String.format("%.2f", (reps * 0.5)); 
			
					myDb.insertRepsRow(daySaved, dateDisplayed, reps, calories, levelDB, levelCheck);
				
				}
				
				// Cleared before checkForDuplicate, which may put back a count already stored for
				// today.
				repsDonePref.edit().putInt("repsDone", 0).commit();
						
				//Moves any record already saved for today back into today's reps
				checkForDuplicate();
				
				// Closing the day here means the next resume takes the empty branch above and
				// opens today.
				daySavedPref.edit().putString("day", "").commit();
				
			}		
	}

	//Checks today's date for possible duplicate
	private void checkForDuplicate() {
				
		//Variables
		String todaysDate, date;
				
		//Converts today's date into a String
		Date d = new Date();
		// Same yyyy-MM-dd form as the date stored with each row, so equals can match it.
		CharSequence s = DateFormat.format("yyyy-MM-dd", d.getTime());
		todaysDate = String.valueOf(s);
			
		//Cursor
		Cursor cursor = myDb.getRepsRows();
				
		if (cursor.moveToFirst()) {
			do {
				
				date = cursor.getString(DBAdapter.COL_DATE);
				
				// Each row dated today is deleted and its reps become today's running count; if
				// several match, all are deleted and only the last one's reps are kept.
				if (date.equals(todaysDate)) {
					
					reps = cursor.getInt(DBAdapter.COL_REPS);
					repsDonePref.edit().putInt("repsDone", reps).commit();
					long idDB = cursor.getLong(DBAdapter.COL_ROWID);
					myDb.deleteRepsRow(idDB);
					
				}
				
			} while (cursor.moveToNext());
			
		}
		
		cursor.close();

	}
	
////////////END LEVEL & DAILY RESET CHECK////////////////////////////
	
	@Override
	public void onClick(View v) {

		// Each case starts an activity by an action string, so the target is whichever activity
		// declares that action; startActivity throws ActivityNotFoundException if none does.
		switch (v.getId()) {
		
		//Chart
		case R.id.bChart:
		
			Intent graph = new Intent("PushupsGraph");
			startActivity(graph);
			
			break;
			
		case R.id.bStats:
			
			Intent stats = new Intent("PushupsStats");
			startActivity(stats);
			
			break;
			
		case R.id.bAdvert:
			
			Intent advert = new Intent("PushupsAdvert");
			startActivity(advert);
			
			break;
			
		case R.id.bOptions:
			
			Intent options = new Intent("PushupsOptions");
			startActivity(options);
			
			break;
			
		case R.id.bNotifications:
			
			Intent notifications = new Intent("PushupsNotifications");
			startActivity(notifications);
			
			break;
			
		case R.id.bWorkout:
			
			Intent workout = new Intent("PushupsWorkout");
			startActivity(workout);
			
			break;
		
		case R.id.bChallenge:
			
			Intent challenge = new Intent("PushupsChallenge");
			startActivity(challenge);
			
			break;
			
		case R.id.bHistory:
			
			Intent history = new Intent("PushupsHistory");
			startActivity(history);
			
			break;

		}
		
	}
	
	@Override
	protected void onDestroy() {

		// Closed before super.onDestroy(); the adapter is opened once in setupVariables() for the
		// activity's whole life. A database check still pending is dropped first.
		handler.removeCallbacksAndMessages(null);
		closeDB();
		
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		
		//Notification Button Background Check
		notificationsCheck = NotificationsCheck.getBoolean("notificationState", false);
		
		if (notificationsCheck) {
			
			notifications.setBackgroundResource(R.drawable.notifications_button1);
			
		} else { 
			
			notifications.setBackgroundResource(R.drawable.notifications_button2);
		
		}
		
		//Level Check
		levelCheck(); //levelPref
		
		//Daily Check
		dailyResetCheck();
		
		//Stats Register
		getDBInfo();
		
		//Advert RNG
		Random r = new Random();
		
		//Minimum, Maximum adverts => 3
		int randomAdvert = (r.nextInt(3) + 1);
		
		// nextInt(3) + 1 yields 1, 2 or 3, so exactly one branch sets the background.
		if (randomAdvert == 1) {
			
			bAdvert.setBackgroundResource(R.drawable.advert_1_button);
			
		} else if (randomAdvert == 2) {
			
			bAdvert.setBackgroundResource(R.drawable.advert_2_button);
		
		} else if (randomAdvert == 3) {
			
			bAdvert.setBackgroundResource(R.drawable.advert_3_button);
		
		}
		
		//Rating dialog check
		ratingCountCheck();
		
		super.onResume();
		
	}
	
	@Override
	public void onBackPressed() {
		
		// The first press arms exitCheck and schedules its reset after 2000 ms; a second press in
		// that window finishes the activity and cancels the toast.
		if (exitCheck){
			
			finish();
			
			if (exitToast != null) {
				
				exitToast.cancel();
				
			}
			
		} else {
			
			exitCheck = true;
			
			// A toast still on screen is reused rather than stacked; otherwise any older one is
			// cancelled and a new one is shown.
			if (exitToast != null && exitToast.getView() != null && exitToast.getView().isShown()) {
				
				//Toast still showing, keep it
				
			} else {
				
				if (exitToast != null) {
					
					exitToast.cancel();
					
				}
				
				exitToast = Toast.makeText(getApplicationContext(), "Press back again to exit.", Toast.LENGTH_SHORT);
	    		exitToast.show();
	    			
			}
		
			//Second back press must come within 2 seconds
			exitHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					exitCheck = false;
					
				}
				
			}, 2000);
			
		}
	}
	
}
