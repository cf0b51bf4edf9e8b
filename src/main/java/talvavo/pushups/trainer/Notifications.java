/*
 * Shows a settings list for a repeating reminder and keeps each choice in its own private
 * preferences file. The adapter reads those files to draw the rows, and onItemClick and the two
 * dialogs write them back. Turning notifications on, or saving a new time or interval while they
 * are on, calls startAlarm. startAlarm schedules a repeating wake-up broadcast to AlarmReceiver
 * through the PendingIntent that setupVariables builds, and turning them off cancels that
 * broadcast and disables the receiver. The checkbox and text fields are shared between the adapter
 * and the click handlers, so rows must be drawn before handlers use them.
 */
package talvavo.pushups.trainer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The activity is its own list click listener, so each row position maps to one case in
 * onItemClick.
 */
public class Notifications extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * These values are also written out as literal keys throughout the class, so renaming one here
	 * without its matching literals would split a setting across two names.
	 */
	public static String NotificationState="notificationState";
	public static String VibrationState="vibrationState";
	public static String SoundState="soundState";
	public static String notificationHour="notificationHour";
	public static String notificationMinute="notificationMinute";
	public static String notificationSound="soundchosen";
	public static String notificationSoundName="soundname";
	public static String noneSelected="noneSelected";
	public static String notificationInterval="notificationInterval";
	ListView notificationsList;
	CheckBox cbNotifications;
	CheckBox cbVibration;
	CheckBox cbSound;
	TextView tvNotifications;
	TextView tvVibration;
	TextView tvSound;
	TextView SoundText;
	TextView tvInterval;
	SharedPreferences SoundCheck;
	SharedPreferences NotificationsCheck;
	SharedPreferences VibrationCheck;
	SharedPreferences HourPref;
	SharedPreferences MinutePref;
	SharedPreferences Sound;
	SharedPreferences SoundName;
	SharedPreferences noneSelectedPref;
	SharedPreferences notificationIntervalPref;
	SharedPreferences.Editor SoundEditor;
	SharedPreferences.Editor VibrationEditor;
	SharedPreferences.Editor NotificationsEditor;
	SharedPreferences.Editor HourEditor;
	SharedPreferences.Editor MinuteEditor;
	SharedPreferences.Editor SoundChosenEditor;
	SharedPreferences.Editor SoundNameEditor;
	/**
	 * Boxed so that they hold the unboxed results of getBoolean before each row is drawn.
	 */
	Boolean notificationsCheck;
	Boolean vibrationCheck;
	Boolean soundCheck;
	Boolean noneCheck;
	String[] titles;
	AlarmManager am;
	Intent alarmIntent;
	/**
	 * Built once with request code 0 and reused by startAlarm and cancelAlarm, so cancelling
	 * matches the alarm that was scheduled.
	 */
	PendingIntent mAlarmSender;
	Uri NotificationSound;
	TextView tvNotificationTime;
	TimePicker timePicker;
	/**
	 * Raw values read from the picker when Set is pressed; HourPicked and MinutePicked hold the
	 * saved schedule used by startAlarm.
	 */
	int Hour;
	int Minute;
	String NotificationTime;
	String NotificationSoundString;
	Format formatter;
	EditText etInterval;
	int HourPicked;
	int MinutePicked;
	/**
	 * Days between reminders; the plus and minus buttons keep it within 1 to 365.
	 */
	int interval;
	Button Set;
	Button Cancel;
	Button Plus;
	Button Minus;
	Button Continue;
	String NotificationSoundName;
	String chosenRingtone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_layout);
		
		// Must run after setContentView, because it looks up the list view in the inflated layout.
		setupVariables();
	}
	
	private void setupVariables() {
		alarmIntent = new Intent(this, AlarmReceiver.class);
		am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
		// Flags 0 with the same component intent yields an equal PendingIntent each time, which
		// AlarmManager uses to replace or cancel the existing alarm.
		mAlarmSender = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		
		// The title array sets how many rows the list has; positions 0 to 5 get custom layouts in
		// MyAdapter and matching cases in onItemClick.
		titles = getResources().getStringArray(R.array.notification_rows);
		notificationsList = (ListView) findViewById(R.id.notificationsList);
		MyAdapter adapter = new MyAdapter(this, titles);
		notificationsList.setAdapter(adapter);
		notificationsList.setOnItemClickListener(this);
		
		// Each setting lives in its own preferences file in private mode, and its key is the
		// same as the file name.
		NotificationsCheck = getSharedPreferences(NotificationState, MODE_PRIVATE);
		VibrationCheck = getSharedPreferences(VibrationState, MODE_PRIVATE);
		SoundCheck = getSharedPreferences(SoundState, MODE_PRIVATE);
		HourPref = getSharedPreferences(notificationHour, MODE_PRIVATE);
		MinutePref = getSharedPreferences(notificationMinute, MODE_PRIVATE);
		Sound = getSharedPreferences(notificationSound, MODE_PRIVATE);
		SoundName = getSharedPreferences(notificationSoundName, MODE_PRIVATE);
		noneSelectedPref = getSharedPreferences(noneSelected, MODE_PRIVATE);
		notificationIntervalPref = getSharedPreferences(notificationInterval, MODE_PRIVATE);
		
		// With nothing saved, the schedule defaults to 17:30.
		HourPicked = HourPref.getInt("notificationHour", 17);
		MinutePicked = MinutePref.getInt("notificationMinute", 30);
		NotificationSoundString = Sound.getString("soundchosen", "Default");
		// Shown as the label of the ringtone row until a new tone is picked.
		NotificationSoundName = SoundName.getString("soundname", "Default");
		
		// Editors are kept for reuse; the noneSelected and interval files get a fresh edit() at
		// each write.
		NotificationsEditor = NotificationsCheck.edit();
		VibrationEditor = VibrationCheck.edit();
		SoundEditor = SoundCheck.edit();
		HourEditor = HourPref.edit();
		MinuteEditor = MinutePref.edit();
		SoundChosenEditor = Sound.edit();
		SoundNameEditor = SoundName.edit();
	}
	
	/**
	 * The caller sets the picker's hour and minute after this returns, which works only because
	 * timePicker is assigned here.
	 */
	private void timePickerDialog() {
		final Dialog timePickerDialog = new Dialog(this);
		timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The transparent background lets the dialog layout draw its own background.
		timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		timePickerDialog.setContentView(R.layout.time_picker_dialog);
		timePickerDialog.show();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Applied after show so the size holds, e.g. a 1080-pixel-wide screen gives an 864-pixel
		// dialog.
		int width = (int) (metrics.widthPixels*0.80);
		
		timePickerDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		timePicker = (TimePicker) timePickerDialog.findViewById(R.id.timePicker);
		Set = (Button) timePickerDialog.findViewById(R.id.bSet);
		Set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing focus commits a value still being typed into the picker before it is
				// read.
				timePicker.clearFocus();
				Hour = timePicker.getCurrentHour();
				Minute = timePicker.getCurrentMinute();
				tvNotificationTime = (TextView) findViewById(R.id.tvNotificationTime);
					
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, Hour);
				calendar.set(Calendar.MINUTE, Minute);
				// "hh" is 12-hour, so 17:30 formats as "05:30", and because 17 >= 12 the label
				// reads "05:30 PM".
				formatter = new SimpleDateFormat("hh:mm");
				
				NotificationTime = formatter.format(calendar.getTime());
				if(Hour>=12) {
					tvNotificationTime.setText(NotificationTime+" PM");
				} else {
					tvNotificationTime.setText(NotificationTime+" AM");
				}
				
				// Saved and then read back into HourPicked and MinutePicked, so a following
				// startAlarm uses the new time.
				HourEditor.putInt("notificationHour", Hour).commit();
				MinuteEditor.putInt("notificationMinute", Minute).commit();
				HourPicked = HourPref.getInt("notificationHour", 17);
				MinutePicked = MinutePref.getInt("notificationMinute", 30);
				
				// The alarm is only rescheduled when notifications are on; otherwise the new time
				// takes effect the next time they are turned on.
				if(cbNotifications.isChecked()) {
					startAlarm();
				}
				
				timePickerDialog.dismiss();
			}
		});
		
		Cancel = (Button) timePickerDialog.findViewById(R.id.bCancel);
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timePickerDialog.dismiss();
			}
			
		});
	}
	
	private void intervalDialog() {
		final Dialog intervalDialog = new Dialog(this);
		intervalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		intervalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		intervalDialog.setContentView(R.layout.interval_picker_dialog);
		intervalDialog.show();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels*0.80);
		
		intervalDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Continue = (Button) intervalDialog.findViewById(R.id.bContinue); 
		Cancel = (Button) intervalDialog.findViewById(R.id.bCancel);
		Plus = (Button) intervalDialog.findViewById(R.id.bPlus);
		Minus = (Button) intervalDialog.findViewById(R.id.bMinus);
		etInterval = (EditText) intervalDialog.findViewById(R.id.etInterval);
		
		// Pre-fills the field with the saved interval, or 1 when none is stored.
		interval = notificationIntervalPref.getInt("notificationInterval", 1);
		etInterval.setText(""+interval);
		// Moves the cursor to the end of the pre-filled number.
		etInterval.setSelection(etInterval.getText().length());
		
		tvInterval = (TextView) findViewById(R.id.tvInterval);
		
		Plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignore empty input
				try {
					interval = Integer.parseInt(etInterval.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				
				// Wraps from 365 to 1; a typed value above 365 matches neither branch and is left
				// unchanged.
				if(interval<365) {
					etInterval.setText(""+(interval+1));
				} else if(interval==365) {
					etInterval.setText("1");
				}
								
				etInterval.setSelection(etInterval.getText().length());
			}
		});
		
		Minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignore empty input
				try {
					interval = Integer.parseInt(etInterval.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				
				// Wraps from 1 to 365; a typed 0 or negative value matches neither branch and is
				// left unchanged.
				if(interval>1) {
					etInterval.setText(""+(interval-1));
				} else if (interval==1) {
					etInterval.setText("365");
				}
				
				etInterval.setSelection(etInterval.getText().length());
			}
		});

		Continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input or a period under one day leaves the dialog open and nothing saved.
				try {
					interval = Integer.parseInt(etInterval.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				if(interval<1) {
					return;
				}
				// A running alarm is rescheduled with the new period.
				notificationIntervalPref.edit().putInt("notificationInterval", interval).commit();
				// Unlike the buttons, Continue has no upper bound, so a typed 400 is saved as is.
				if(cbNotifications.isChecked()) {
					startAlarm();
				}
				
				// Singular for one day, e.g. "Every 1 day", otherwise "Every 3 days".
				if(interval==1) {
					tvInterval.setText("Every "+interval+" day");
				} else {
					tvInterval.setText("Every "+interval+" days");
				}
					
				intervalDialog.dismiss();
			}
		});
		
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intervalDialog.dismiss();
			}
			
		});
	}
	
	/**
	 * Writes the saved hour and minute into tvNotificationTime, which the caller must already have
	 * assigned; 9:05 shows as "09:05 AM".
	 */
	private void setNotificationTime() {		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, HourPicked);
		calendar.set(Calendar.MINUTE, MinutePicked);
		formatter = new SimpleDateFormat("hh:mm");
                
		NotificationTime = formatter.format(calendar.getTime());
                
		if(HourPicked>=12) {
			tvNotificationTime.setText(NotificationTime+" PM");
		} else {
			tvNotificationTime.setText(NotificationTime+" AM");
		}
        	
	}
	
	private void startAlarm() {
		// Schedules the first trigger at the stored hour and minute with seconds zeroed, today or,
		// once that time has passed, tomorrow. It repeats every interval days, e.g. interval 3
		// gives 3 * 86,400,000 = 259,200,000 ms.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, HourPicked);
		calendar.set(Calendar.MINUTE, MinutePicked);
		calendar.set(Calendar.SECOND, 0);
		// The comparison uses <=, so a time equal to the current moment is also pushed to
		// tomorrow.
		if(calendar.getTimeInMillis()<=System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
        // The interval is read from preferences here rather than from the field, so it is the value
        // the interval dialog saved.
        interval = notificationIntervalPref.getInt("notificationInterval", 1);
        
        // INTERVAL_DAY is a long, so even 365 days (31,536,000,000 ms) does not overflow;
        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY*interval, mAlarmSender);
        
    }
	
	private void cancelAlarm() {
		// Removes any alarm whose intent matches mAlarmSender.
		am.cancel(mAlarmSender);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions match the custom rows in MyAdapter: on/off, vibration, sound, ringtone, time
		// and interval.
		switch(position) {
		case 0:
			// The views are looked up again in the activity, and the toggle follows the checkbox's
			// current state rather than the stored value.
			cbNotifications = (CheckBox) findViewById(R.id.cbNotifications);
			tvNotifications = (TextView) findViewById(R.id.tvNotifications);
			
			if(cbNotifications.isChecked()) {
				cbNotifications.setChecked(false);
				tvNotifications.setText("Notifications: Off");
				NotificationsEditor.putBoolean("notificationState", false).commit();
				cancelAlarm();
				
				ComponentName receiver = new ComponentName(this, AlarmReceiver.class);
				PackageManager pm = getPackageManager();
				
				// Disabling the receiver component keeps broadcasts from reaching it while
				// notifications are off; DONT_KILL_APP keeps the app process running.
				pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				
			} else {
				cbNotifications.setChecked(true);
				tvNotifications.setText("Notifications: On");
				NotificationsEditor.putBoolean("notificationState", true).commit();
				startAlarm();
				
				ComponentName receiver = new ComponentName(this, AlarmReceiver.class);
				PackageManager pm = getPackageManager();
				
				pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				
			}
			break;
		case 1:
			// Vibration and sound only flip their stored flags; no alarm is rescheduled.
			cbVibration = (CheckBox) findViewById(R.id.cbVibration);
			tvVibration = (TextView) findViewById(R.id.tvVibration);
			
			if(cbVibration.isChecked()) {
				cbVibration.setChecked(false);
				tvVibration.setText("Vibration: Off");
				VibrationEditor.putBoolean("vibrationState", false).commit();
			} else {
				cbVibration.setChecked(true);
				tvVibration.setText("Vibration: On");
				VibrationEditor.putBoolean("vibrationState", true).commit();
			}
			break;
		case 2:
			cbSound = (CheckBox) findViewById(R.id.cbSound);
			tvSound = (TextView) findViewById(R.id.tvSound);
			
			if(cbSound.isChecked()) {
				cbSound.setChecked(false);
				tvSound.setText("Sound: Off");
				SoundEditor.putBoolean("soundState", false).commit();
			} else {
				cbSound.setChecked(true);
				tvSound.setText("Sound: On");
				SoundEditor.putBoolean("soundState", true).commit();
			}
			break;
		case 3:
			// Opens the system ringtone picker, limited to notification sounds.
			Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
			
			// Defaults to true, so the picker shows no preselected tone until one has been saved.
			noneCheck = noneSelectedPref.getBoolean("noneSelected", true);
			
			// noneSelected is set false only in the same step that saves soundchosen, so a stored
			// URI exists here.
			if(noneCheck==false) {
				NotificationSoundString = Sound.getString("soundchosen", null);
				NotificationSound = Uri.parse(NotificationSoundString);
				
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, NotificationSound);
			}
			// Request code 5 is matched in onActivityResult.
			startActivityForResult(i, 5);
			break;
		case 4:
			timePickerDialog();
			// Must follow timePickerDialog, which assigns timePicker.
			timePicker.setCurrentHour(HourPicked);
			timePicker.setCurrentMinute(MinutePicked);
			break;
		case 5:
			intervalDialog();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns a result other than RESULT_OK, so nothing changes.
		if(resultCode==RESULT_OK && requestCode==5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
						
			SoundText = (TextView) findViewById(R.id.tvCustomizeSound);
			// A null URI is treated as no sound: the stored URI is left in place, but noneSelected
			// makes case 3 skip it.
			if(uri!=null) {
				chosenRingtone = uri.toString();
				String name = ringtone.getTitle(this);
				SoundText.setText(name);
				SoundChosenEditor.putString("soundchosen", chosenRingtone).commit();
				SoundNameEditor.putString("soundname", name).commit();
				noneSelectedPref.edit().putBoolean("noneSelected", false).commit();
			} else {
				SoundNameEditor.putString("soundname", "None").commit();
				SoundText.setText("None");
				noneSelectedPref.edit().putBoolean("noneSelected", true).commit();
				chosenRingtone = null;
			}
		}
	}
	
	/**
	 * Builds each row from scratch and stores its views in the activity's fields so the click
	 * handlers can reach them.
	 */
	class MyAdapter extends ArrayAdapter<String> {
		Context context;
		String[] titleArray;
		
		MyAdapter (Context c, String[] titles) {
			// The row layout and text id given to the base class are used only by the fallback row
			// in getView.
			super(c, R.layout.options_row, R.id.tvMainHeading, titles);
			this.context = c;
			this.titleArray = titles;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row;
			
			if(position==0) {
				row = layoutInflater.inflate(R.layout.notifications_row1, parent, false);
				cbNotifications = (CheckBox) row.findViewById(R.id.cbNotifications);
				tvNotifications = (TextView) row.findViewById(R.id.tvNotifications);
				
				notificationsCheck = NotificationsCheck.getBoolean("notificationState", false);
				if(notificationsCheck) {
					cbNotifications.setChecked(true);
					tvNotifications.setText("Notifications: On");
				} else {
					cbNotifications.setChecked(false);
					tvNotifications.setText("Notifications: Off");
				}
				
			} else if (position==1) {
				row = layoutInflater.inflate(R.layout.notifications_row2, parent, false);
				cbVibration = (CheckBox) row.findViewById(R.id.cbVibration);
				tvVibration = (TextView) row.findViewById(R.id.tvVibration);
				
				vibrationCheck = VibrationCheck.getBoolean("vibrationState", false);
				if(vibrationCheck) {
					cbVibration.setChecked(true);
					tvVibration.setText("Vibration: On");
				} else { 
					cbVibration.setChecked(false);
					tvVibration.setText("Vibration: Off");
				}
				
			} else if (position==2) {
				row = layoutInflater.inflate(R.layout.notifications_row3, parent, false);
				cbSound = (CheckBox) row.findViewById(R.id.cbSound);
				tvSound = (TextView) row.findViewById(R.id.tvSound);
				
				// Sound defaults to on, while notifications and vibration default to off.
				soundCheck = SoundCheck.getBoolean("soundState", true);
				if(soundCheck) {
					cbSound.setChecked(true);
					tvSound.setText("Sound: On");
				} else {
					cbSound.setChecked(false);
					tvSound.setText("Sound: Off");
				}
				
			} else if (position==3) {
				row = layoutInflater.inflate(R.layout.notifications_row4, parent, false);
				SoundText = (TextView) row.findViewById(R.id.tvCustomizeSound);
				SoundText.setText(NotificationSoundName);		
			
			} else if (position==4) {
				row = layoutInflater.inflate(R.layout.notifications_row5, parent, false);
				tvNotificationTime = (TextView) row.findViewById(R.id.tvNotificationTime);
				
				// tvNotificationTime must be assigned first, because setNotificationTime writes
				// into it.
				setNotificationTime();
			} else if (position==5) {
				row = layoutInflater.inflate(R.layout.notifications_row6, parent, false);
				tvInterval = (TextView) row.findViewById(R.id.tvInterval);
				
				interval = notificationIntervalPref.getInt("notificationInterval", 1);
				if(interval==1) {
					tvInterval.setText("Every "+interval+" day");
				} else {
					tvInterval.setText("Every "+interval+" days");
				}
				
			}
			
			
			else {
				// Any position beyond 5 gets a plain row showing its title.
				row = layoutInflater.inflate(R.layout.options_row, parent, false);
				TextView myTitle = (TextView) row.findViewById(R.id.tvMainHeading);
				myTitle.setText(titleArray[position]);
			}
			
			return row;
		}
			
	}
}
