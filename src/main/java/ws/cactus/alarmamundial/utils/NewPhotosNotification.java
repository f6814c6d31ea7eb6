/*
 * Schedules one future broadcast to NotificationSenderReceiver, a configured number of days ahead
 * at a configured hour, and stores that time. Later calls do nothing until the stored time has
 * passed. Once the stored time reaches a fixed end date, no further broadcasts are scheduled.
 */
package ws.cactus.alarmamundial.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.alarms.NotificationSenderReceiver;

public class NewPhotosNotification {
	
	private static final String LAST_UPDATE = "lastNotificationDate";
	
	public static void checkDate(Context context) {
		
		Log.v("Notification", "Start Check");
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		long lastUpdate = preferences.getLong(LAST_UPDATE, 0);
		Calendar auxCalendar = Calendar.getInstance();
		
		// The end date is built in the device's default time zone. MILLISECOND is not reset, so it
		// keeps the current millisecond value.
		auxCalendar.set(Calendar.YEAR, 2014);
		auxCalendar.set(Calendar.MONTH, 7);
		auxCalendar.set(Calendar.DAY_OF_MONTH, 16);
		auxCalendar.set(Calendar.HOUR_OF_DAY, 0);
		auxCalendar.set(Calendar.MINUTE, 0);
		auxCalendar.set(Calendar.SECOND, 0);
		long endDate = auxCalendar.getTimeInMillis();

		
		// A stored value of 0 passes on the first run. After that, a new broadcast is armed only
		// once the previous one is due and still before the end date.
		if (System.currentTimeMillis() > lastUpdate && lastUpdate < endDate) {
			Log.v("Notification", "Pass Check");
			int notifyInDays = context.getResources().getInteger(R.integer.notify_in_days);
			int notifyAtHour = context.getResources().getInteger(R.integer.notify_at_hour);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// For example, with notify_in_days 3 and notify_at_hour 10, a call at 16:20 on day D
			// yields 10:00:00.000 on day D+3.
			calendar.set(Calendar.HOUR_OF_DAY, notifyAtHour);
			calendar.add(Calendar.DAY_OF_YEAR, notifyInDays);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			lastUpdate = calendar.getTimeInMillis();
			
			Log.i("Notification", "New time " + lastUpdate);
			Log.i("Notification", "Current time " + System.currentTimeMillis());
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT replaces any pending broadcast of this kind
			// instead of adding another.
			PendingIntent sender = PendingIntent.getBroadcast(
					context, 0, new Intent(context, NotificationSenderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			
			alarmManager.set(AlarmManager.RTC_WAKEUP, lastUpdate, sender);
			
			preferences.edit().putLong(LAST_UPDATE, lastUpdate).commit();
		}

	}

}
