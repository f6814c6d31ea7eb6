/*
 * Robolectric tests of the settings screen that the first launch opens. openSettings must run
 * first: it starts the main activity, keeps the activity that one started and settles. The helpers
 * then find one spinner per team row in teams_layout_container, list the names a spinner offers,
 * select a name by its index and click views by id. The tests check what reaches the app's default
 * preferences (TEAMS_SIZE and team_i), the switch to SetAlarmFragment, that chosen teams are kept
 * out of other spinners, and the match alarms that ShadowAlarmManager records. They also check the
 * tone preview that ShadowMediaPlayer records.
 */
package ws.cactus.alarmamundial.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ws.cactus.alarmamundial.AppHost;
import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.models.Alarm;
import ws.cactus.alarmamundial.models.Match;
import ws.cactus.alarmamundial.models.MatchList;
import ws.cactus.alarmamundial.utils.AlarmHelper;
import ws.cactus.alarmamundial.utils.AlarmHelperTest;
import ws.cactus.alarmamundial.utils.CacheHelper;
import ws.cactus.alarmamundial.utils.ServiceLocator;

/** The settings screen as TabFragment opens it: SelectTeamFragment, then SetAlarmFragment. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private FragmentActivity settings;

	@After
	public void stop() {
		AppHost.stop();
	}

	/** The first launch opens the settings. */
	private void openSettings() {
		AppHost.startMain();
		settings = (FragmentActivity) AppHost.openStartedActivity();
		AppHost.settle();
	}

	private List<Spinner> teamSpinners() {
		List<Spinner> spinners = new ArrayList<Spinner>();
		ViewGroup container = (ViewGroup) settings.findViewById(R.id.teams_layout_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			// Each child of the container is one team row, in the order the rows were added, and
			// holds one spinner.
			spinners.add((Spinner) container.getChildAt(i).findViewById(R.id.select_team_spinner));
		}
		return spinners;
	}

	private static List<String> offered(Spinner spinner) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			names.add(spinner.getAdapter().getItem(i).toString());
		}
		return names;
	}

	private static void pick(Spinner spinner, String name) {
		// The name must be among the offered ones, or indexOf gives -1.
		spinner.setSelection(offered(spinner).indexOf(name));
		AppHost.settle();
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
		AppHost.settle();
	}

	@Test
	public void savingTwoTeamsStoresThemAndMovesToTheAlarmSettings() {
		openSettings();
		click(R.id.button_add_team);
		pick(teamSpinners().get(0), "Brasil");
		click(R.id.button_add_team);
		pick(teamSpinners().get(1), "Chile");

		click(R.id.button_save_teams);

		assertEquals(2, prefs.getInt(SelectTeamFragment.TEAMS_SIZE, 0));
		// team_i stores the team's id, not the spinner position: 1 for Brasil and 14 for Chile in
		// this data.
		assertEquals(1, prefs.getInt("team_0", 0));
		assertEquals(14, prefs.getInt("team_1", 0));
		assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof SetAlarmFragment);
	}

	@Test
	public void backFromTheAlarmSettingsShowsTheSavedTeamsAgain() {
		openSettings();
		click(R.id.button_add_team);
		pick(teamSpinners().get(0), "Brasil");
		click(R.id.button_save_teams);

		// Going back leaves SetAlarmFragment, and the team screen must rebuild its rows from what
		// was saved.
		settings.onBackPressed();
		AppHost.settle();
		assertEquals(1, teamSpinners().size());
		assertEquals("Brasil", teamSpinners().get(0).getSelectedItem().toString());
		// Removing the shown row leaves no team behind to be saved.
		((View) teamSpinners().get(0).getParent()).findViewById(R.id.remove_button).performClick();
		click(R.id.button_save_teams);
		// The default of -1 makes a missing key fail, so this proves a 0 was written.
		assertEquals(0, prefs.getInt(SelectTeamFragment.TEAMS_SIZE, -1));
	}

	@Test
	public void aTeamTakenInOneSpinnerIsOfferedInNoOther() {
		openSettings();
		click(R.id.button_add_team);
		pick(teamSpinners().get(0), "Brasil");
		click(R.id.button_add_team);
		Spinner first = teamSpinners().get(0);
		Spinner second = teamSpinners().get(1);
		// Brasil, taken by the first spinner, is left out of the second.
		assertFalse(offered(second).contains("Brasil"));

		pick(first, "Chile");
		// Switching the first spinner to Chile gives Brasil back to the second and takes Chile
		// away from it.
		assertTrue(offered(second).contains("Brasil"));
		assertFalse(offered(second).contains("Chile"));

		pick(second, "Japón");
		click(R.id.button_add_team);
		// With max_teams_favorite (3) teams picked, Add hides; removing one gives its team back.
		assertEquals(View.GONE, settings.findViewById(R.id.button_add_team).getVisibility());
		// The third row's spinner leaves out Japón, which the second row holds.
		assertFalse(offered(teamSpinners().get(2)).contains("Japón"));
		((View) second.getParent()).findViewById(R.id.remove_button).performClick();
		AppHost.settle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.button_add_team).getVisibility());
		// Once the second row is removed, Japón is offered to the first spinner again.
		assertTrue(offered(teamSpinners().get(0)).contains("Japón"));
	}

	@Test
	public void savingNoTeamClearsTheAlarmsAndCloses() {
		// Schedules one alarm ahead of the test: match 1 in 2040 with team 7 at home, and team 7
		// as the favourite. The screen then has something to clear.
		new AlarmHelper(app).setAlarms(Arrays.asList(AlarmHelperTest.match(1, 7, 20, "2040-06-12 17:00:00")), Arrays.asList(7));
		openSettings();
		assertEquals(1, matchAlarms().size());

		// No rows were added, so the save holds no team.
		click(R.id.button_save_teams);

		assertEquals(0, Alarm.getAlarms(prefs).size());
		assertEquals(0, matchAlarms().size());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void savingTheAlarmSchedulesTheFavouritesFutureMatchesWithTheLeadTimeAndTone() throws Exception {
		Match future = AlarmHelperTest.match(70, 1, 25, "2040-06-12 17:00:00");
		MatchList lista = new MatchList();
		// Only match 70 should be scheduled. Match 71 is Brasil's but in the past, and match 72
		// does not involve team 1.
		lista.lista = Arrays.asList(future, AlarmHelperTest.match(71, 1, 10, "2014-06-23 17:00:00"),
				AlarmHelperTest.match(72, 7, 30, "2040-06-13 17:00:00"));
		new CacheHelper(app).put("partidos",
				new ByteArrayInputStream(ServiceLocator.get().getJsonObjectMapper().writeValueAsBytes(lista)));
		// Brasil, id 1, is saved as the one favourite.
		prefs.edit().putInt(SelectTeamFragment.TEAMS_SIZE, 1).putInt("team_0", 1).commit();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source reports a 60000 ms duration, and each new MediaPlayer is collected so
		// the preview can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		openSettings();
		// The saved team is shown again.
		assertEquals("Brasil", teamSpinners().get(0).getSelectedItem().toString());
		click(R.id.button_save_teams);

		((Spinner) settings.findViewById(R.id.select_time_spinner)).setSelection(2);
		((Spinner) settings.findViewById(R.id.select_tone_spinner)).setSelection(3);
		// Time position 2 is stored as 30 minutes and tone position 3 as 3, as the assertions
		// after the save show.
		AppHost.settle();
		// Picking a tone plays it once, as a preview.
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertFalse(players.get(0).isLooping());
		click(R.id.button_save_alarm);

		assertEquals(30, prefs.getInt(AlarmHelper.ALARM_TIME, 0));
		assertEquals(3, prefs.getInt(AlarmHelper.ALARM_TONE, 0));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = matchAlarms();
		assertEquals(1, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
		// The trigger is the match time minus 30 × 60 × 1000 = 1,800,000 ms.
		assertEquals(future.getDate().getTime() - 30 * 60 * 1000L, alarm.getTriggerAtMs());
		assertEquals(70, shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmHelper.ALARM_PID, 0));
		assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmHelper.ALARM_TONE, 0));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void savingBeforeTheMatchesHaveLoadedSchedulesOnceTheyArrive() throws Exception {
		prefs.edit().putInt(SelectTeamFragment.TEAMS_SIZE, 1).putInt("team_0", 1).commit();
		openSettings();
		// A plain performClick with no settle leaves the match loader undelivered.
		// executePendingTransactions still shows SetAlarmFragment, so button_save_alarm exists.
		settings.findViewById(R.id.button_save_teams).performClick();
		settings.getSupportFragmentManager().executePendingTransactions();

		// The match loader delivers on the main thread and has not yet: the tap must return at
		// once. It runs on a looper thread of its own so that a tap that blocks fails here, not
		// hangs.
		Thread tap = new Thread(() -> {
			// The tap runs on this thread, so it needs a looper of its own.
			Looper.prepare();
			settings.findViewById(R.id.button_save_alarm).performClick();
		});
		// As a daemon, a blocked tap thread cannot keep the test JVM alive after the 5000 ms wait
		// runs out.
		tap.setDaemon(true);
		tap.start();
		tap.join(5000);
		assertFalse("the tap waits for the matches", tap.isAlive());
		assertFalse(settings.isFinishing());
		// Running the main looper lets the matches arrive, and the pending save then schedules
		// them and closes the screen.
		AppHost.settleUntil(() -> settings.isFinishing());
		// Brasil plays three matches in the bundled fixture.
		assertEquals(3, Alarm.getAlarms(prefs).size());
	}

	/** The scheduled alarms of matches, leaving out the hourly check and the photos notice. */
	private List<ShadowAlarmManager.ScheduledAlarm> matchAlarms() {
		List<ShadowAlarmManager.ScheduledAlarm> matches = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Only match alarms carry ALARM_PID, which leaves out the other scheduled alarms.
			if (shadowOf(alarm.operation).getSavedIntent().hasExtra(AlarmHelper.ALARM_PID)) {
				matches.add(alarm);
			}
		}
		return matches;
	}

}
