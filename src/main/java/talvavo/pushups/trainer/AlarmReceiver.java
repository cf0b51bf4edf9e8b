package talvavo.pushups.trainer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Receives the repeating alarm that Notifications schedules and posts the workout reminder. Each
 * setting is read from its own preferences file, named as its key.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences vibrationPref = context.getSharedPreferences(Notifications.VibrationState, Context.MODE_PRIVATE);
		SharedPreferences soundPref = context.getSharedPreferences(Notifications.SoundState, Context.MODE_PRIVATE);
		SharedPreferences soundChosenPref = context.getSharedPreferences(Notifications.notificationSound, Context.MODE_PRIVATE);
		SharedPreferences soundNamePref = context.getSharedPreferences(Notifications.notificationSoundName, Context.MODE_PRIVATE);
		SharedPreferences noneSelectedPref = context.getSharedPreferences(Notifications.noneSelected, Context.MODE_PRIVATE);
		
		//Tapping the reminder opens the main screen
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
		
		Notification.Builder builder = new Notification.Builder(context)
			.setSmallIcon(R.drawable.level_1)
			.setContentTitle("Push-ups Trainer")
			.setContentText("Time for your push-up workout!")
			.setContentIntent(contentIntent)
			.setAutoCancel(true);
		
		if (vibrationPref.getBoolean("vibrationState", false)) {
			builder.setVibrate(new long[] {0, 500, 250, 500});
		}
		
		// The tone picked in Notifications, none when the user picked None, else the default sound
		if (soundPref.getBoolean("soundState", true)) {
			if (!noneSelectedPref.getBoolean("noneSelected", true)) {
				builder.setSound(Uri.parse(soundChosenPref.getString("soundchosen", null)));
			} else if (!soundNamePref.getString("soundname", "Default").equals("None")) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
		}
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(0, builder.getNotification());
	}
}
