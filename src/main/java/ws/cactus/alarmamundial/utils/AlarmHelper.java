/*
 * Schedules match reminders through AlarmManager for matches in which a favourite team plays, and
 * keeps them in SharedPreferences under per-index entries plus a count under ALARMS_SIZE.
 * setAlarms replaces the whole set: it cancels and removes the stored alarms, saves the new ones
 * at indexes 0..n-1, and schedules them only once that commit succeeds. updateAlarms instead
 * appends alarms for matches not yet stored, after the existing count. Each PendingIntent uses the
 * alarm's pid as request code, so scheduling, rescheduling and cancelling address the same system
 * alarm. checkAlarmUpdate separately arms an hourly broadcast to AlarmUpdaterReceiver.
 */
package ws.cactus.alarmamundial.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ws.cactus.alarmamundial.alarms.AlarmUpdaterReceiver;
import ws.cactus.alarmamundial.alarms.MatchAlarmReceiver;
import ws.cactus.alarmamundial.models.Alarm;
import ws.cactus.alarmamundial.models.Match;

public class AlarmHelper {

	public static final String ALARMS_SIZE = "total_alarms";
	public static final String ALARM_PID = "alarm_pid";
	public static final String ALARM_TONE = "alarmTone";
	public static final String ALARM_TIME = "alarmTime";
	public static final String LAST_BACKGROUND_UPDATE = "last_update_alarm";
	
	private Context context;
	
	private SharedPreferences preferences;
	private AlarmManager alarmManager;
	
	public AlarmHelper(Context aContext) {
		context = aContext;
		preferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		alarmManager = (AlarmManager) aContext.getSystemService(aContext.ALARM_SERVICE);
	}
	
	public boolean setAlarms(List<Match> allMatches, List<Integer> favoriteTeams) {
		
		clearAlarms();
		
		List<Alarm> alarms = new ArrayList<Alarm>();
		for (Match match : allMatches) {
			// A match qualifies when either its lid or its vid appears in favoriteTeams.
			if (favoriteTeams.contains(match.lid) || favoriteTeams.contains(match.vid)) {
				Alarm toAdd = new Alarm();
				toAdd.setMatch(match);
				alarms.add(toAdd);
			} else {
				continue;
			}
		}
		
		SharedPreferences.Editor edit = preferences.edit();
		int index = 0;
		for (Alarm alarm : alarms) {
			edit = alarm.saveAlarm(edit, index);
			index++;
		}
		
		// After the loop index equals the number saved; for example, three alarms go to indexes 0,
		// 1 and 2 and the count is 3. If the commit fails, false is returned and nothing is
		// scheduled.
		boolean toReturn = edit.putInt(ALARMS_SIZE, index).commit();
		if (toReturn) {
			for (Alarm alarm : alarms) {
				setAlarm(alarm);
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Returns true without touching preferences when nothing is stored. Otherwise it removes the
	 * indexed entries up to the stored count and cancels the system alarms only after that commit
	 * succeeds.
	 */
	private boolean clearAlarms() {
		boolean toReturn = true;
		List<Alarm> alarms = getAlarms();
		if (!alarms.isEmpty()) {
			SharedPreferences.Editor edit = preferences.edit();
			toReturn = Alarm.clearAlarms(edit, preferences.getInt(ALARMS_SIZE, 0)).remove(ALARMS_SIZE).commit();
			if (toReturn) {
				for (Alarm alarm : alarms) {
					cancelAlarm(alarm);
				}
			}
		}
		
		return toReturn;
	}
	
	private List<Alarm> getAlarms() {
		return Alarm.getAlarms(preferences);
	}
	
	/**
	 * The trigger time is the match time minus ALARM_TIME minutes. For example, ALARM_TIME 15 and
	 * a match at 20:00 give 19:45. The tone index travels as an extra for the receiver.
	 */
	private void setAlarm(Alarm alarm) {
		Intent alarmIntent = new Intent(context, MatchAlarmReceiver.class);
		alarmIntent.putExtra(ALARM_PID, alarm.pid);
		alarmIntent.putExtra(ALARM_TONE, preferences.getInt(ALARM_TONE, 0));
		int minutes = preferences.getInt(ALARM_TIME, 0);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(alarm.time);
		calendar.add(Calendar.MINUTE, 0 - minutes);
		// Reminders whose trigger time has already passed are skipped rather than fired at once.
		if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
			return;
		}
		
		// With the pid as request code and FLAG_UPDATE_CURRENT, setting the same pid again
		// replaces the earlier alarm and refreshes its extras instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarm.pid, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	
	private void cancelAlarm(Alarm alarm) {
		// PendingIntent matching ignores extras, so this bare intent with the same component and
		// pid matches the one built in setAlarm.
		Intent alarmIntent = new Intent(context, MatchAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, alarm.pid, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmManager.cancel(sender);
	}
	
	/**
	 * Linear scan over the stored alarms; returns null when no alarm has that pid.
	 */
	public Alarm getAlarmFromPid(int pid) {
		Alarm toReturn = null;
		Iterator<Alarm> iterator = getAlarms().iterator();
		while (toReturn == null && iterator.hasNext()) {
			toReturn = iterator.next();
			if (toReturn.pid != pid) {
				toReturn = null;
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Reapplies the current ALARM_TONE and ALARM_TIME values to every stored alarm; existing ones
	 * are replaced through the shared request code, and past ones are skipped.
	 */
	public void refreshAlarms() {
		for (Alarm alarm : getAlarms()) {
			setAlarm(alarm);
		}
	}
	
	public static void checkAlarmUpdate(Context context) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		long lastUpdate = preferences.getLong(LAST_BACKGROUND_UPDATE, 0);
		// Runs only once the stored time has passed, and on the first call because the default is
		// 0. Now is rounded down to the hour and moved one hour on, so 14:37:12 becomes 15:00:00.
		if (System.currentTimeMillis() > lastUpdate) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			
			lastUpdate = calendar.getTimeInMillis();
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(
					context, 0, new Intent(context, AlarmUpdaterReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			
			alarmManager.set(AlarmManager.RTC_WAKEUP, lastUpdate, sender);
			
			// Storing the scheduled time makes calls before it do nothing.
			preferences.edit().putLong(LAST_BACKGROUND_UPDATE, lastUpdate).commit();
		}

	}
	
	public void updateAlarms(List<Match> lista) {
		Log.i("Alarm", "Updating alarms in class");
		List<Integer> favoriteTeams = new ArrayList<Integer>();
		// Favourite ids are read from "team_<i>" entries, from the last index down; entries equal
		// to 0 are ignored.
		int teamSize = preferences.getInt("savedTeams_size", 0);
		while (teamSize > 0) {
			teamSize--;
			int teamId = preferences.getInt("team_" + teamSize, 0);
			if (teamId != 0) favoriteTeams.add(teamId);
		}
		
		Set<Integer> alreadySaved = new HashSet<Integer>();
		for (Alarm alarm : getAlarms()) {
			alreadySaved.add(alarm.pid);
		}
		
		List<Alarm> toSave = new ArrayList<Alarm>();
		for (Match match : lista) {
			// Matches whose pid already has a stored alarm are skipped, so repeated updates don't
			// duplicate entries.
			if (alreadySaved.contains(match.pid)) continue;
			if (favoriteTeams.contains(match.lid) || favoriteTeams.contains(match.vid)) {
				Log.i("Alarm", "New alarm added " + match.pid);
				Alarm toAdd = new Alarm();
				toAdd.setMatch(match);
				toSave.add(toAdd);
			}
		}
		
		SharedPreferences.Editor edit = preferences.edit();
		// New alarms follow the stored ones at 0..count-1; with no count stored, numbering starts
		// at 0.
		int index = preferences.getInt(AlarmHelper.ALARMS_SIZE, 0);
		for (Alarm alarm : toSave) {
			edit = alarm.saveAlarm(edit, index);
			index++;
		}
		
		// The count is rewritten even when nothing new was found; it then keeps its previous
		// value.
		if (edit.putInt(AlarmHelper.ALARMS_SIZE, index).commit()) {
			for (Alarm alarm : toSave) {
				Log.i("Alarm", "Setting alarm " + alarm.pid);
				setAlarm(alarm);
			}
		}
		
		Log.i("Alarm", "Finishing updated alarms");
	}
	
}
