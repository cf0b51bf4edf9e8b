/*
 * Shows the daily push-up log as a list bound to database rows, a summary for today, and a banner
 * ad at the bottom. Today's count lives in a preference, not the table. On each resume,
 * dailyResetCheck compares the stored day with the current date; once the day has changed, it
 * archives that count as a row and starts a new day. Long-pressing a list row opens a dialog that
 * rewrites that row's reps and calories, and long-pressing the today row edits the preference
 * instead. The database adapter is opened on the first resume and closed in onDestroy.
 */
package talvavo.pushups.trainer;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own long-click listener, but only the today row is registered with it; list
 * items get a separate listener.
 */
public class History extends Activity implements View.OnLongClickListener {
	
	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	TextView tvTitle, tvTodaysDate, tvDate, tvTodaysReps, tvTodaysCalories, tvTodaysLevel;
	Button bOk, bCancel, bContinue;
	RelativeLayout trackerRow;
	
	String date, calories, currentDay, daySaved, dateDisplayed, 
		todaysDate, todaysLevel, levelDB;
	int reps, todaysReps;
	double todaysCalories;
	
	/**
	 * Each of these names is used both as a preference file name and as the single key read from
	 * that file, so the four values live in four separate files.
	 */
	public static String repsDone = "repsDone";
	SharedPreferences repsDonePref;
	public static String level = "level";
	SharedPreferences levelPref;
	int levelCheck;
	
	public static String day = "day";
	SharedPreferences daySavedPref;
	
	public static String dayDisplayed = "dayDisplayed";
	SharedPreferences dayDisplayedPref;
	
	ListView listView;
	DBAdapter myDb;
	
	EditText etReps;
	
	Dialog repsInputDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_layout);

		loadAd();
	}
	
	private void setupVariables() {
		
		// Sets the process-wide default locale, which the later String.format calls for calories
		// use to choose the decimal separator.
		Locale locale = new Locale("US");   	 	
		Locale.setDefault(locale); 
		
		// One adapter serves the activity's whole life; onDestroy closes it.
		if (myDb == null) {
			openDB();
		}
		
		repsDonePref = getSharedPreferences(repsDone, MODE_PRIVATE);
		// The new-day check needs myDb and repsDonePref, and runs before the list and today's
		// count are read.
		dailyResetCheck();
		
		populateListViewFromDB(); 
		registerListLongClickCallback();
		
		trackerRow = (RelativeLayout)findViewById(R.id.trackerRow);
		trackerRow.setOnLongClickListener(this);
		
		// Read only after dailyResetCheck, so it holds either zero after a reset or a count
		// restored from a row for today.
		todaysReps = repsDonePref.getInt("repsDone", 0);
		
		// This read defaults to 0, but levelCheck reads the same key again with a default of 1
		// before anything is shown.
		levelPref = getSharedPreferences(level, MODE_PRIVATE);
		levelCheck = levelPref.getInt("level", 0);
		
		tvTodaysDate = (TextView)findViewById(R.id.tvTodaysDate);
		tvTodaysReps = (TextView)findViewById(R.id.tvTodaysReps);
		tvTodaysCalories = (TextView)findViewById(R.id.tvTodaysCalories);
		tvTodaysLevel = (TextView)findViewById(R.id.tvTodaysLevel);
	}
	
	/**
	 * Called from onCreate after setContentView, because the banner is added to the trackerLayout
	 * view that the content view supplies.
	 */
	private void loadAd() {
			
		// Create the adView
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);  	
	  	adView.setAdUnitId(AD_UNIT_ID);  	
	  	
	  	// Add adView to the layout
		RelativeLayout trackerLayout = (RelativeLayout) findViewById(R.id.trackerLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		  	
	  	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  	params.addRule(RelativeLayout.CENTER_IN_PARENT);
	  	// Pinned to the bottom and centred, so the banner sits under the list whatever the screen
	  	// width.
	  	trackerLayout.addView(adView, params);
	  	  	
	  	// Create an ad request
	    AdRequest adRequest = new AdRequest.Builder()
	    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // Emulator
	    	.addTestDevice("B002A3C4046153B0F8AD1D9B991CA0EA")
	    	.build();

	  	// Start loading the ad
	  	adView.loadAd(adRequest);
	}
	
	/**
	 * Every query in this activity goes through myDb, so this must run before dailyResetCheck or
	 * populateListViewFromDB.
	 */
	private void openDB() {
		myDb = new DBAdapter(this);
		myDb.open();
	}
	
	private void closeDB() {
		myDb.close();
	}
	
	private void setCurrentInfo() {
		
		// Half a calorie per rep: 25 reps give 12.5, shown below as "12.50".
		todaysCalories = todaysReps * 0.5;
		
		// Refreshes levelDB from the level preference so the label below matches the stored level.
		levelCheck();
		
		tvTodaysReps.setText(""+todaysReps);
		tvTodaysCalories.setText(String.format("%.2f", todaysCalories));
		tvTodaysLevel.setText(""+levelDB);
	}

	// POPULATE LIST VIEW FROM CURSOR
	public void populateListViewFromDB() { 
		     
		// SimpleCursorAdapter needs an _id column in this cursor, and that value becomes the id
		// passed to the long-click handler.
		Cursor cursor = myDb.getRepsRowsReverse();
		     
		// Hands the cursor to the activity, which manages it with the lifecycle, so it is not
		// closed here. Each call builds a new adapter over a fresh cursor, which is how edits show
		// up.
		startManagingCursor(cursor);
		     
		// Allocate the columns to be bound
		String[] fromFieldNames = new String[] {"dateDisplayed", "reps", "calories", "level"};
		 		     
		// Assign each column to its corresponding view
		int[] toViewIDs = new int[] {R.id.tvDate, R.id.tvReps, R.id.tvCalories, R.id.tvLevel};
		
		// Create the cursor adapter that will bind the cursor to the list view
		SimpleCursorAdapter myCursorAdapter = new SimpleCursorAdapter(this, R.layout.tracker_row, cursor, fromFieldNames, toViewIDs);
		 		     
		// Obtain a reference to the ListView
		ListView myList = (ListView) findViewById(R.id.trackerList);
		     
		// Set the ListView to have the cursor adapter we created
		myList.setAdapter(myCursorAdapter);
	} 

	// OPEN INPUT DIALOG ON LONG CLICK
	private void registerListLongClickCallback() {
		ListView myList = (ListView) findViewById(R.id.trackerList);
		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View viewClicked, int position, long idInDB) {
				 
				// idInDB is the row id the cursor adapter reports for the pressed item, so the
				// dialog edits exactly that row.
				repsInputDialog(idInDB);
          
				// Returning true consumes the long press.
				return true;
			}
		});
	}
	
	// REPS INPUT DIALOG
	private void repsInputDialog(final long idInDB) {
		
		// A new dialog is built on every long press and kept in the field so the button listeners
		// can dismiss it.
		repsInputDialog = new Dialog(this);
		repsInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		repsInputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		repsInputDialog.setContentView(R.layout.reps_history_dialog);
		repsInputDialog.show();
		
		// USED TO RESIZE DIALOG BOX
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The dialog is 90 percent of the screen width, e.g. 972 px on a 1080 px screen, with its
		// height following the content.
		int screenWidth = (int) (displayMetrics.widthPixels * 0.90);
		repsInputDialog.getWindow().setLayout(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
		// SET DATE AND REPS
		etReps = (EditText)repsInputDialog.findViewById(R.id.etReps);   
		tvDate = (TextView)repsInputDialog.findViewById(R.id.tvDate);
		setDialogText(idInDB);
  	  	// Puts the cursor after the loaded number so typing appends to it.
  	  	etReps.setSelection(etReps.getText().length());  	 
  	    
  	    bOk = (Button)repsInputDialog.findViewById(R.id.bOk);
  	    bOk.setOnClickListener(new View.OnClickListener() {
  	        @Override
  	        public void onClick(View v) {
  	        	
  	        	// The dialog closes before parsing, so on empty or non-numeric input it just
  	        	// disappears and the row keeps its old values.
  	        	repsInputDialog.dismiss();
  	        	// Ignore empty or non-numeric input
  	        	try {
  	        		reps = Integer.parseInt(etReps.getText().toString());
  	        	} catch (NumberFormatException e) {
  	        		return;
  	        	}
  	    		// Calories are stored as a two-decimal string, e.g. 40 reps become "20.00"; the
  	    		// row's level is left as it was.
  	    		calories = String.format("%.2f", reps * 0.5);
  	        	
  	        	myDb.updateRepsRow(idInDB, reps, calories);
  	        	// Rebuilds the adapter so the list shows the updated row.
  	        	populateListViewFromDB();
  	        }
  	    });
  	    
  	    bCancel = (Button)repsInputDialog.findViewById(R.id.bCancel);
  	    bCancel.setOnClickListener(new View.OnClickListener() {
  	        @Override
  	        public void onClick(View v) {
  	        	
  	        	repsInputDialog.dismiss();
  	        }
  	    });
 	}
	
	/**
	 * Uses the same dialog layout as repsInputDialog, but edits today's running count in the
	 * repsDone preference instead of a database row.
	 */
	private void repsInputDialogCurrent() {
		
		repsInputDialog = new Dialog(this);
		repsInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		repsInputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		repsInputDialog.setContentView(R.layout.reps_history_dialog);
		repsInputDialog.show();
		
		// SET DATE AND REPS
		etReps = (EditText)repsInputDialog.findViewById(R.id.etReps);   
		// Prefills with the count held in the field; unlike the list-row dialog, no width is set
		// here.
		etReps.setText(""+todaysReps);
		
		tvDate = (TextView)repsInputDialog.findViewById(R.id.tvDate);
		tvDate.setText("Today");
  	    
  	    bOk = (Button)repsInputDialog.findViewById(R.id.bOk);
  	    bOk.setOnClickListener(new View.OnClickListener() {
  	        @Override
  	        public void onClick(View v) {
  	        	
  	        	repsInputDialog.dismiss();
  	        	// Reloads the stored count first, so if parsing fails and the method returns,
  	        	// todaysReps still equals the saved value.
  	        	todaysReps = repsDonePref.getInt("repsDone", 0);
  	        	// Ignore empty or non-numeric input
  	        	try {
  	        		todaysReps = Integer.parseInt(etReps.getText().toString());
  	        	} catch (NumberFormatException e) {
  	        		return;
  	        	}
  	        	
  	        	// commit writes synchronously, so the new count is stored before the today row is
  	        	// redrawn.
  	        	repsDonePref.edit().putInt("repsDone", todaysReps).commit();

  	        	tvTodaysReps.setText(""+todaysReps);
  	        }
  	    });
  	    
  	    bCancel = (Button)repsInputDialog.findViewById(R.id.bCancel);
  	    bCancel.setOnClickListener(new View.OnClickListener() {
  	        @Override
  	        public void onClick(View v) {
  	        	
  	        	repsInputDialog.dismiss();
  	        }
  	    });
	}
	
	// SET DATE AND REPS
	private void setDialogText(long idInDB) {  	    
	    // Looks up a single row by id; if none matches, moveToFirst is false and the dialog keeps
	    // its layout defaults.
	    Cursor cursor = myDb.getRepsRow(idInDB);
	    
	    if (cursor.moveToFirst()) {     
	    	 date = cursor.getString(DBAdapter.COL_DATE_DISPLAYED);
	    	 reps = cursor.getInt(DBAdapter.COL_REPS);
	    	 tvDate.setText(date);
	    	 etReps.setText(""+reps);
	    }
	    // Closed here because, unlike the list cursor, this one is not handed to the activity.
	    cursor.close();
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		// Only the today row is dispatched; any other view falls through to return false.
		switch(v.getId()) {

			case R.id.trackerRow:
				repsInputDialogCurrent();

				break;
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	// CHECK FOR NEW DAY
	private void dailyResetCheck() {
	
		// day holds the yyyy-MM-dd key of the day being tracked, and dayDisplayed holds its
		// dd-MM-yyyy label; an empty day means tracking has not started.
		daySavedPref = getSharedPreferences(day, MODE_PRIVATE);
	    daySaved = daySavedPref.getString("day", "");	
	    
	    dayDisplayedPref = getSharedPreferences(dayDisplayed, MODE_PRIVATE);
	    dateDisplayed = dayDisplayedPref.getString("dayDisplayed", "");
	    
	  	Date date = new Date();
		// yyyy-MM-dd makes the strings equal only on the same calendar day.
		CharSequence currentDayFormat = DateFormat.format("yyyy-MM-dd", date.getTime());
		currentDay = String.valueOf(currentDayFormat);
		
		// On the first run, or the first resume after a reset, today becomes the tracked day and
		// its display label is saved with it.
		if (daySaved.equals("")) {

			daySaved = String.valueOf(currentDayFormat);
			daySavedPref.edit().putString("day", daySaved).commit();
			
			CharSequence dateDisplayedFormat = DateFormat.format("dd-MM-yyyy", date.getTime());
			dateDisplayed = String.valueOf(dateDisplayedFormat);
			dayDisplayedPref.edit().putString("dayDisplayed", dateDisplayed).commit();
		}
		
		// For example, if the tracked day is yesterday and 30 reps were logged, a row is inserted
		// under yesterday's keys with calories "15.00", the count goes to 0, and day is cleared.
		if (!daySaved.equals(currentDay)) {
							
				reps = repsDonePref.getInt("repsDone", 0);	
					
				// A day with no reps leaves no row.
				if (reps > 0) {
					
					String calories = String.format("%.2f", reps * 0.5);
					
					levelCheck();
						
					// The row carries the sortable date and the display label of the day being
					// closed, plus the level as both label and number.
					myDb.insertRepsRow(daySaved, dateDisplayed, reps, calories, levelDB, levelCheck);
				}
				
				repsDonePref.edit().putInt("repsDone", 0).commit();
					
				// Runs after the count is zeroed, so a row already dated today is folded back into
				// repsDone instead of being kept as a separate row.
				checkForDuplicate();
				
				// Clearing day, rather than setting it to today, makes the next resume take the
				// empty branch above and record today's key and label afresh.
				daySavedPref.edit().putString("day", "").commit();
		}
	}
	
	// CHECK FOR DUPLICATE
	private void checkForDuplicate() {
		
		// Recomputes today's yyyy-MM-dd key on its own rather than reading currentDay.
		CharSequence formattedDate = DateFormat.format("yyyy-MM-dd", new Date().getTime());
		String todaysDate = String.valueOf(formattedDate);	
		
		Cursor cursor = myDb.getRepsRows();

		if (cursor.moveToFirst()) {
			
	    	do {
	    		
	    		String date = cursor.getString(DBAdapter.COL_DATE);
	    			
	    		// Each matching row's reps are copied into repsDone and the row is deleted; if
	    		// several rows match, the last one read sets the count.
	    		if (date.equals(todaysDate)) {
    				
		    		reps = cursor.getInt(DBAdapter.COL_REPS);
			    	repsDonePref.edit().putInt("repsDone", reps).commit();
		    		long id = cursor.getLong(DBAdapter.COL_ROWID);
		    		myDb.deleteRepsRow(id);
	    		} 
	    		
	    	} while (cursor.moveToNext());	
	    }
	    cursor.close();
	}
	
	// LEVEL CHECK
	private void levelCheck() {
		
		levelPref = getSharedPreferences(level, MODE_PRIVATE);
		// A missing level defaults to 1.
		levelCheck = levelPref.getInt("level", 1);
		
		// Levels 1 to 36 become block-step labels in blocks of four: level n gives (n-1)/4+1 and
		// (n-1)%4+1, so 14 gives "4-2", and 37 gives "10". Any other value leaves levelDB
		// unchanged, which is null before the first match.
		if (levelCheck == 1) {				
			levelDB = "1-1";			
		} else if (levelCheck == 2) {			
			levelDB = "1-2";		
		} else if (levelCheck == 3) {			
			levelDB = "1-3";		
		} else if (levelCheck == 4) {			
			levelDB = "1-4";		
		} else if (levelCheck == 5) {
			levelDB = "2-1";
		} else if (levelCheck == 6) {
			levelDB = "2-2";
		} else if (levelCheck == 7) {
			levelDB = "2-3";
		} else if (levelCheck == 8) {
			levelDB = "2-4";
		} else if (levelCheck == 9) {
			levelDB = "3-1";
		} else if (levelCheck == 10) {
			levelDB = "3-2";
		} else if (levelCheck == 11) {
			levelDB = "3-3";
		} else if (levelCheck == 12) {
			levelDB = "3-4";
		} else if (levelCheck == 13) {
			levelDB = "4-1";
		} else if (levelCheck == 14) {
			levelDB = "4-2";
		} else if (levelCheck == 15) {
			levelDB = "4-3";
		} else if (levelCheck == 16) {
			levelDB = "4-4";
		} else if (levelCheck == 17) {
			levelDB = "5-1";
		} else if (levelCheck == 18) {
			levelDB = "5-2";
		} else if (levelCheck == 19) {
			levelDB = "5-3";
		} else if (levelCheck == 20) {
			levelDB = "5-4";
		} else if (levelCheck == 21) {
			levelDB = "6-1";
		} else if (levelCheck == 22) {
			levelDB = "6-2";
		} else if (levelCheck == 23) {
			levelDB = "6-3";
		} else if (levelCheck == 24) {
			levelDB = "6-4";
		} else if (levelCheck == 25) {
			levelDB = "7-1";
		} else if (levelCheck == 26) {
			levelDB = "7-2";
		} else if (levelCheck == 27) {
			levelDB = "7-3";
		} else if (levelCheck == 28) {
			levelDB = "7-4";
		} else if (levelCheck == 29) {
			levelDB = "8-1";
		} else if (levelCheck == 30) {
			levelDB = "8-2";
		} else if (levelCheck == 31) {
			levelDB = "8-3";
		} else if (levelCheck == 32) {
			levelDB = "8-4";
		} else if (levelCheck == 33) {
			levelDB = "9-1";
		} else if (levelCheck == 34) {
			levelDB = "9-2";
		} else if (levelCheck == 35) {
			levelDB = "9-3";
		} else if (levelCheck == 36) {
			levelDB = "9-4";
		} else if (levelCheck == 37) {
			levelDB = "10";
		}
		
	}
	
	@Override
	protected void onResume() { 

		if (adView != null) {
			adView.resume();
		}
		
		// Opens the database on the first call, runs the new-day check and reloads the preferences
		// before setCurrentInfo reads todaysReps.
		setupVariables();
		
		setCurrentInfo();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
	    if (adView != null) {
	    	adView.pause();
	    }
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
	    if (adView != null) {
	    	adView.destroy();
	    }
	    super.onDestroy();	
		
		// The adapter is closed after super.onDestroy; it was opened by the first onResume.
		closeDB();
	}

}
