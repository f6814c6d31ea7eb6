/*
 * Posts a notification with lights, sound and vibration that opens MainActivity when tapped, then
 * hands the context to NewPhotosNotification.checkDate.
 */
package ws.cactus.alarmamundial.alarms;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import ws.cactus.alarmamundial.MainActivity;
import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.utils.NewPhotosNotification;

@SuppressLint("NewApi")
public class NotificationSenderReceiver extends WakefulBroadcastReceiver {

	/**
	 * This static counter is shared by every instance in the process and starts again at 0 when
	 * the process restarts.
	 */
	private static int lastId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("NotificationSenderReceiver", "Sending notification");
		generateNotification(context);
		NewPhotosNotification.checkDate(context);
	}

	private void generateNotification(Context context) {
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The counter wraps from Integer.MAX_VALUE back to 0 instead of overflowing to a negative
		// number.
		if (lastId == Integer.MAX_VALUE)
			lastId = 0;
		else
			lastId++;
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Each call gets a new request code from lastId, so every notification receives its own
		// PendingIntent rather than sharing and updating one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				lastId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = context.getResources().getString(
				R.string.notification_title);
		String text = context.getResources().getString(
				R.string.notification_message);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context)
				.setWhen(System.currentTimeMillis())
				.setContentText(text)
				.setContentTitle(title)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setDefaults(
						Notification.DEFAULT_LIGHTS
								| Notification.DEFAULT_SOUND
								| Notification.DEFAULT_VIBRATE)
				.setContentIntent(pendingIntent);
		Notification notif = notificationBuilder.build();
		// A number of 0 means no count is shown on the notification.
		notif.number = 0;

		// The id is whole seconds since the epoch cast to int; two notifications in the same
		// second share an id, so the later replaces the earlier (e.g. 5001 ms and 5999 ms both
		// give 5).
		mgr.notify((int) (System.currentTimeMillis() / 1000), notif);

	}
}
