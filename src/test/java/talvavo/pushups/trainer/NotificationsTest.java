/*
 * Robolectric tests that reach the Notifications screen through the main screen's button and drive
 * it by clicking list rows by position, then check its labels, the stored preferences, the
 * repeating alarm in AlarmManager, whether AlarmReceiver is enabled, and the notification posted
 * when that alarm goes off. Row positions as the tests use them: 0 turns reminders on or off, 1
 * vibration, 2 sound, 3 opens the tone picker, 4 the time dialog and 5 the interval dialog.
 * alarm(), receiverState() and fire() read the same application context that the screen writes to.
 * fire() needs a scheduled alarm, so reminders must be on first.
 */
package talvavo.pushups.trainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvavo.pushups.trainer.HistoryTest.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * The application context is the one the screen and its receiver use, so preferences and
	 * system services read here are the ones the code under test changed.
	 */
	Context context = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> main;
	Notifications notifications;
	ListView rows;

	@Before
	public void openFromMainScreen() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		notifications = (Notifications) MainActivityTest.open(main.get(), R.id.bNotifications, Notifications.class);
		rows = (ListView) notifications.findViewById(R.id.notificationsList);
	}

	void click(int row) {
		// A null view and id 0 are enough because the screen picks its action from the position
		// alone.
		rows.performItemClick(null, row, 0);
	}

	ShadowAlarmManager.ScheduledAlarm alarm() {
		// Returns null once no alarm is scheduled, which is how turning reminders off is checked.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	int receiverState() {
		return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, AlarmReceiver.class));
	}

	/**
	 * Stands in for the system at trigger time: it sends the alarm's PendingIntent, then runs the
	 * main looper so the receiver can post its notification.
	 */
	Notification fire() {
		try {
			alarm().operation.send();
		} catch (Exception e) {
			// The checked exception from send() is rethrown unchecked so the tests need no throws
			// clause.
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void remindersOnAtTheTimeAndIntervalSetThenOff() {
		click(5);
		Dialog interval = ShadowDialog.getLatestDialog();
		interval.findViewById(R.id.bPlus).performClick();
		interval.findViewById(R.id.bContinue).performClick();
		// The dialog starts at 1, so one press of plus gives 2 and the plural label.
		assertEquals("Every 2 days", text(notifications, R.id.tvInterval));

		click(0);
		assertTrue(((CheckBox) notifications.findViewById(R.id.cbNotifications)).isChecked());
		assertEquals("Notifications: On", text(notifications, R.id.tvNotifications));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm().triggerAtTime);
		// Turning reminders on without choosing a time schedules them at 17:30.
		assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		click(4);
		Dialog time = ShadowDialog.getLatestDialog();
		((TimePicker) time.findViewById(R.id.timePicker)).setCurrentHour(7);
		((TimePicker) time.findViewById(R.id.timePicker)).setCurrentMinute(5);
		time.findViewById(R.id.bSet).performClick();
		assertEquals("07:05 AM", text(notifications, R.id.tvNotificationTime));
		at.setTimeInMillis(alarm().triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The repeat period is the day count times INTERVAL_DAY: 2 days gives 2 × 86,400,000 ms.
		assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm().interval);
		// Reopening the dialog starts from the stored 2, so plus gives 3 and a 3-day period.
		click(5);
		ShadowDialog.getLatestDialog().findViewById(R.id.bPlus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bContinue).performClick();
		assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm().interval);

		Notification reminder = fire();
		// Tapping the reminder opens the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		click(0);
		assertEquals("Notifications: Off", text(notifications, R.id.tvNotifications));
		assertNull(alarm());
		// Turning reminders off both cancels the alarm and disables the receiver component.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
		// The main screen picks the button's drawable on resume, so it needs a pause and resume to
		// show the off state.
		main.pause().resume();
		assertEquals(R.drawable.notifications_button2, shadowOf(main.get().findViewById(R.id.bNotifications).getBackground()).getCreatedFromResId());
	}

	@Test
	public void timeCancelAndIntervalWrap() {
		click(4);
		Dialog time = ShadowDialog.getLatestDialog();
		((TimePicker) time.findViewById(R.id.timePicker)).setCurrentHour(7);
		// Cancel must drop the picked hour: the label keeps 05:30 PM and no hour is stored.
		time.findViewById(R.id.bCancel).performClick();
		assertEquals("05:30 PM", text(notifications, R.id.tvNotificationTime));
		assertEquals(0, MainActivityTest.getInt(context, "notificationHour"));

		click(5);
		Dialog interval = ShadowDialog.getLatestDialog();
		// The count wraps at both ends: minus from 1 gives 365, and plus from 365 gives 1, which
		// then shows as the singular "Every 1 day".
		interval.findViewById(R.id.bMinus).performClick();
		assertEquals("365", text(interval.getWindow().getDecorView(), R.id.etInterval));
		interval.findViewById(R.id.bPlus).performClick();
		assertEquals("1", text(interval.getWindow().getDecorView(), R.id.etInterval));
		((EditText) interval.findViewById(R.id.etInterval)).setText("365");
		interval.findViewById(R.id.bPlus).performClick();
		interval.findViewById(R.id.bContinue).performClick();
		assertEquals("Every 1 day", text(notifications, R.id.tvInterval));

		// Empty input and a zero period are ignored and the dialog stays open
		click(5);
		interval = ShadowDialog.getLatestDialog();
		((EditText) interval.findViewById(R.id.etInterval)).setText("");
		interval.findViewById(R.id.bPlus).performClick();
		interval.findViewById(R.id.bMinus).performClick();
		interval.findViewById(R.id.bContinue).performClick();
		((EditText) interval.findViewById(R.id.etInterval)).setText("0");
		interval.findViewById(R.id.bContinue).performClick();
		// The dialog is still open after Continue with "0", and the label still shows the last
		// good value.
		assertTrue(interval.isShowing());
		assertEquals("Every 1 day", text(notifications, R.id.tvInterval));
	}

	@Test
	public void vibrationSoundAndToneGoIntoTheReminder() {
		click(0);
		click(1);
		assertEquals("Vibration: On", text(notifications, R.id.tvVibration));
		assertTrue(context.getSharedPreferences("vibrationState", 0).getBoolean("vibrationState", false));
		Notification reminder = fire();
		// Android's vibration pattern format: wait 0 ms, vibrate 500 ms, pause 250 ms, vibrate 500
		// ms.
		assertArrayEquals(new long[] {0, 500, 250, 500}, reminder.vibrate);
		// Before any tone is picked, the reminder uses the system default notification sound.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, reminder.sound);

		// No installed activity handles the ringtone picker here, so activity checks are turned
		// off to let the start go through.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(3);
		// The same picker intent is passed to receiveResult later, which matches the result to
		// this request.
		Intent picker = shadowOf(notifications).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// The host has no tones: the picked one is given to its media player
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(notifications).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		// The picked tone is stored as its URI string, and its name, stored separately, becomes
		// the row's label.
		assertEquals(tone.toString(), context.getSharedPreferences("soundchosen", 0).getString("soundchosen", null));
		assertEquals(context.getSharedPreferences("soundname", 0).getString("soundname", null), text(notifications, R.id.tvCustomizeSound));
		assertEquals(tone, fire().sound);

		click(3);
		// A result without a picked URI means the user chose silence: the label reads "None" and
		// the reminder has no sound.
		shadowOf(notifications).receiveResult(picker, Activity.RESULT_OK, new Intent());
		assertEquals("None", text(notifications, R.id.tvCustomizeSound));
		assertNull(fire().sound);

		// With vibration and sound both off, even a newly picked tone leaves the reminder silent
		// and still.
		click(1);
		click(2);
		assertEquals("Sound: Off", text(notifications, R.id.tvSound));
		click(3);
		shadowOf(notifications).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		reminder = fire();
		assertNull(reminder.vibrate);
		assertNull(reminder.sound);
	}
}
