/*
 * Robolectric tests of the alarms. Each one schedules alarms through AlarmHelper or the app's
 * start, fires the shadow alarm whose broadcast names a receiver, and checks the result. The
 * checks cover the alarm screen with its texts, screen-on flag, looping tone and wake lock, the
 * update that adds a favourite's new match from the server, and the new-photos notification. The
 * preferences and the alarm manager shadow are fields all tests share.
 */
package ws.cactus.alarmamundial.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ws.cactus.alarmamundial.AppHost;
import ws.cactus.alarmamundial.MainActivity;
import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.activities.AlarmActivity;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response.ModelResponseParser;
import ws.cactus.alarmamundial.models.Alarm;
import ws.cactus.alarmamundial.models.Match;
import ws.cactus.alarmamundial.models.MatchList;
import ws.cactus.alarmamundial.utils.AlarmHelper;
import ws.cactus.alarmamundial.utils.AlarmHelperTest;
import ws.cactus.alarmamundial.utils.CacheHelper;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@After
	public void stop() {
		AppHost.stop();
	}

	/** Fires the scheduled alarm whose broadcast goes to the receiver and lets it run. */
	private void fire(Class<?> receiver) {
		// Only the first scheduled alarm whose saved intent names the receiver class is fired; any
		// later match stays scheduled.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				alarmManager.fireAlarm(alarm);
				// Settling lets the receiver's work, and any activity start it posts, reach the
				// main looper before the caller checks.
				AppHost.settle();
				return;
			}
		}
		// No matching alarm means none was scheduled, and the test fails here rather than later on
		// a null.
		throw new AssertionError("no alarm for " + receiver);
	}

	@Test
	public void aMatchAlarmOpensTheAlarmScreenForItsMatch() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every tone reports 60000 ms with no preparation delay, so a player can be prepared and
		// started. The create listener collects each player so the last one made can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AppHost.startMain();
		prefs.edit().putInt(AlarmHelper.ALARM_TONE, 2).commit();
		Match match = AlarmHelperTest.match(70, 1, 25, "2040-06-12 17:00:00");
		new AlarmHelper(app).setAlarms(Arrays.asList(match), Arrays.asList(1));

		fire(MatchAlarmReceiver.class);
		// The receiver only asks for the activity, and openStartedActivity builds it from that
		// intent.
		Activity alarm = AppHost.openStartedActivity();
		AppHost.settle();

		assertTrue(alarm instanceof AlarmActivity);
		// The texts come from the whole window in layout order, ending with the close button's
		// label.
		assertEquals(Arrays.asList("BRASIL vs CROACIA", match.getTime(), "Grupo A", "ARENA", "Cerrar"),
				AppHost.texts(alarm.findViewById(R.id.matchNameLabel).getRootView()));
		assertTrue((alarm.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The last player created is the alarm's tone; it must be started and looping.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
		assertTrue(players.get(players.size() - 1).isLooping());

		alarm.findViewById(R.id.closeButton).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void theAlarmScreenLetsTheWakeLockGoOnceItIsGone() {
		AppHost.startMain();
		new AlarmHelper(app).setAlarms(Arrays.asList(AlarmHelperTest.match(70, 1, 25, "2040-06-12 17:00:00")), Arrays.asList(1));
		fire(MatchAlarmReceiver.class);

		// Building the activity by hand, not through AppHost, lets the test drive its lifecycle
		// itself.
		ActivityController<AlarmActivity> alarm =
				Robolectric.buildActivity(AlarmActivity.class, shadowOf((Application) app).getNextStartedActivity()).setup();
		// The wake lock is held while the alarm screen is up, and destroying the screen must
		// release it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		alarm.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void theHourlyUpdateAddsTheAlarmOfANewFavouriteMatchFromTheServer() throws Exception {
		AppHost.startServer();
		// Team 1 is saved as the only favourite before the start reads the preferences.
		prefs.edit().putInt("savedTeams_size", 1).putInt("team_0", 1).commit();
		AppHost.startMain();
		// The stand-in knows Brasil's first knockout match (pid 49), which the bundled data lacks.
		MatchList bundled = new ModelResponseParser<MatchList>(MatchList.class).parse(new CacheHelper(app).get("partidos"));
		new AlarmHelper(app).setAlarms(bundled.lista, Arrays.asList(1));
		assertEquals(3, Alarm.getAlarms(prefs).size());
		// The hour that the check was scheduled for has come.
		prefs.edit().putLong(AlarmHelper.LAST_BACKGROUND_UPDATE, System.currentTimeMillis() - 1).commit();

		// The update runs off the main thread, so settleUntil polls until the fourth alarm
		// appears.
		fire(AlarmUpdaterReceiver.class);
		AppHost.settleUntil(() -> Alarm.getAlarms(prefs).size() == 4);
		// The new alarm follows the three stored ones, with no empty slot between.
		assertEquals(4, prefs.getInt(AlarmHelper.ALARMS_SIZE, 0));

		// The new alarm's lid and vid come from the server's match 49, which the cached match list
		// now holds as well.
		assertEquals(1, new AlarmHelper(app).getAlarmFromPid(49).lid);
		assertEquals(14, new AlarmHelper(app).getAlarmFromPid(49).vid);
		assertTrue(new String(Files.readAllBytes(new CacheHelper(app).getFile("partidos").toPath()), "UTF-8")
				.contains("\"pid\":49,\"lid\":1,\"vid\":14"));
		// The stored time has moved past now once the update ran.
		assertTrue(prefs.getLong(AlarmHelper.LAST_BACKGROUND_UPDATE, 0) > System.currentTimeMillis());
	}

	@Test
	public void theNewPhotosNoticeOpensTheApp() {
		AppHost.startMain();

		// The notice sender's alarm was scheduled by the app's start.
		fire(NotificationSenderReceiver.class);

		List<Notification> notifications =
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification notice = notifications.get(0);
		assertEquals(app.getString(R.string.notification_title), notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notification_message), notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
