/*
 * A Robolectric test of AlarmHelper.setAlarms, plus the match factory that SettingsTest also uses.
 * It sets a 15-minute lead time, passes three matches with team 7 as the only favourite, and reads
 * ShadowAlarmManager and the stored Alarm list.
 */
package ws.cactus.alarmamundial.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

import ws.cactus.alarmamundial.models.Alarm;
import ws.cactus.alarmamundial.models.Match;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {

	/**
	 * pid is the match id, lid and vid the home and away team ids, and cuando a "yyyy-MM-dd
	 * HH:mm:ss" date. Group, phase and venue are fixed.
	 */
	public static Match match(int pid, int lid, int vid, String cuando) {
		Match match = new Match();
		match.pid = pid;
		match.lid = lid;
		match.vid = vid;
		match.cuando = cuando;
		match.grupo = "A";
		match.fase = "Grupos";
		match.sede = "Arena";
		return match;
	}

	@Test
	public void setAlarmsSchedulesFutureMatchesOfFavouritesAtTheLeadTime() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(AlarmHelper.ALARM_TIME, 15).commit();
		Match future = match(1, 7, 20, "2040-06-12 17:00:00");
		// This match is in the past, with team 7 away, so it is stored but not scheduled.
		Match past = match(2, 20, 7, "2014-06-12 17:00:00");
		// This match is in the future but involves neither team 7 nor any other favourite.
		Match otherTeams = match(3, 1, 2, "2040-06-13 17:00:00");

		new AlarmHelper(context).setAlarms(Arrays.asList(future, past, otherTeams), Arrays.asList(7));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The lead time of 15 × 60 × 1000 = 900,000 ms comes off the match time.
		assertEquals(future.getDate().getTime() - 15 * 60 * 1000L,
				alarms.getScheduledAlarms().get(0).getTriggerAtMs());
		// Both favourite matches are stored; only the future one is scheduled.
		List<Alarm> stored = Alarm.getAlarms(PreferenceManager.getDefaultSharedPreferences(context));
		assertEquals(2, stored.size());
	}
}
