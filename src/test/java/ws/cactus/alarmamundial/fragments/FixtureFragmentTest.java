/*
 * Robolectric tests of the fixture tab and the match list updater, on a tall screen (h1600dp),
 * because row only searches the list's laid-out children. Helpers open a tab with one favourite
 * team and wait for the list, find a row by its title, tap a row and return its match panel, and
 * pull the list down as a finger would. The tests cover expanding rows, refreshing with and
 * without a server, a broken cached list, a changed kickoff time and the updater's threads.
 */
package ws.cactus.alarmamundial.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ws.cactus.alarmamundial.AppHost;
import ws.cactus.alarmamundial.MainActivity;
import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.intent.MatchListUpdateIntent;
import ws.cactus.alarmamundial.models.Match;
import ws.cactus.alarmamundial.services.MatchListUpdaterService;
import ws.cactus.alarmamundial.utils.AlarmHelperTest;
import ws.cactus.alarmamundial.utils.CacheHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FixtureFragmentTest {

	@After
	public void stop() {
		AppHost.stop();
	}

	/** Starts the app with Brasil as the favourite and waits for the fixture to load. */
	static ListView openTab(int tab) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("savedTeams_size", 1).putInt("team_0", 1).commit();
		MainActivity main = AppHost.startMain().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		View content = main.findViewById(R.id.realtabcontent);
		final ListView list = ((PullToRefreshListView) content.findViewById(R.id.fixture_list)).getRefreshableView();
		// The list is ready once it is visible and has laid out the Grupo A row; ten seconds
		// without that fail the test.
		AppHost.settleUntil(() -> list.getVisibility() == View.VISIBLE && row(list, "Grupo A") != null);
		return list;
	}

	/**
	 * Returns the first child whose title equals the given one, or null; rows scrolled off screen
	 * are not children and are never found.
	 */
	static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.fixture_item_text);
			if (text != null && title.contentEquals(text.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static View tap(ListView list, String title) {
		// After the settle the row is looked up again rather than kept, and the panel is read from
		// that fresh view.
		row(list, title).findViewById(R.id.fixture_item_container).performClick();
		AppHost.settle();
		return row(list, title).findViewById(R.id.fixture_item_matches);
	}

	/** Pulls the list down with the finger and lets go. */
	static void refresh(ListView list) {
		// The ListView sits two levels below the pull-to-refresh view, which takes the touch
		// events.
		View pull = (View) list.getParent().getParent();
		long time = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Twenty-one moves, 10 ms apart, go from y 10 to 810 in steps of 40, an 800 pixel pull.
		for (int y = 10; y <= 810; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 100, 810, 0));
	}

	@Test
	public void fixtureListsTheGroupsAndExpandsOneRowAtATime() {
		// Tab 1 is the fixture; its adapter is wrapped in a HeaderViewListAdapter, so the count
		// comes from the inner one.
		ListView list = openTab(1);
		// Groups A to H; the knockout rounds, whose teams are not known yet, stay hidden.
		assertEquals(8, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		View groupA = tap(list, "Grupo A");
		assertEquals(View.VISIBLE, groupA.getVisibility());
		ViewGroup brasilCroacia = (ViewGroup) ((ViewGroup) groupA).getChildAt(0);
		List<String> texts = AppHost.texts(brasilCroacia);
		// The home side's number follows its name and the away side's comes before it.
		assertEquals("BRASIL (3)", texts.get(0));
		assertEquals("(1) CROACIA", texts.get(1));
		assertEquals("SAO PAULO", texts.get(2));
		// Brasil is the favourite: its matches show the alarm icon, the others don't.
		assertEquals(View.VISIBLE, brasilCroacia.findViewById(R.id.alarm_image).getVisibility());
		View mexicoCamerun = ((ViewGroup) groupA).getChildAt(1);
		assertEquals("MÉXICO (1)", AppHost.texts(mexicoCamerun).get(0));
		assertEquals(View.GONE, mexicoCamerun.findViewById(R.id.alarm_image).getVisibility());

		// Opening Grupo B collapses Grupo A, and tapping B again closes it.
		View groupB = tap(list, "Grupo B");
		assertEquals(View.VISIBLE, groupB.getVisibility());
		assertEquals(View.GONE, row(list, "Grupo A").findViewById(R.id.fixture_item_matches).getVisibility());
		assertEquals(View.GONE, tap(list, "Grupo B").getVisibility());
	}

	@Test
	public void refreshFromTheServerShowsTheNewResults() throws Exception {
		AppHost.startServer();
		ListView list = openTab(1);
		// Before the refresh COLOMBIA shows with no number.
		assertEquals("COLOMBIA", AppHost.texts(tap(list, "Grupo C")).get(0));

		refresh(list);
		AppHost.settleUntil(() -> AppHost.texts(row(list, "Grupo C")).contains("COLOMBIA (3)"));
		assertTrue(AppHost.texts(row(list, "Grupo C")).contains("(0) GRECIA"));
	}

	@Test
	public void aMatchListThatFailsToLoadEndsTheProgressAndShowsTheToast() {
		// A lone "{" stored as the cached match list makes parsing fail on start.
		new CacheHelper(RuntimeEnvironment.getApplication()).put("partidos", new ByteArrayInputStream("{".getBytes()));
		MainActivity main = AppHost.startMain().get();

		AppHost.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fixture_match_not_actualized),
				ShadowToast.getTextOfLatestToast());
		// The progress view must hide even when loading fails.
		assertEquals(View.GONE, main.findViewById(R.id.realtabcontent).findViewById(R.id.fixture_progress).getVisibility());
	}

	@Test
	public void theServerKickoffTimeReplacesTheOneAlreadyRead() {
		Match cached = AlarmHelperTest.match(1, 1, 2, "2014-06-12 17:00:00");
		// getDate runs first so the cached match has already read its time; the update, with only
		// cita set, must replace it.
		cached.getDate();
		Match update = AlarmHelperTest.match(1, 1, 2, null);
		update.cita = "2014-06-13 18:00:00";

		update.actualizeMatch(cached);
		assertEquals(AlarmHelperTest.match(1, 1, 2, "2014-06-13 18:00:00").getDate(), cached.getDate());
	}

	@Test
	public void theUpdaterServiceEndsItsThreadsWhenDestroyed() throws Exception {
		// Requests go to a port where nothing listens.
		AppHost.noServer();
		Context app = RuntimeEnvironment.getApplication();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<MatchListUpdaterService> service =
				Robolectric.buildService(MatchListUpdaterService.class).create().startCommand(0, 1);
		LocalBroadcastManager.getInstance(app).sendBroadcast(new MatchListUpdateIntent(app, "UpdateOnce"));
		// Waits until the broadcast makes the service start at least one executor thread.
		AppHost.settleUntil(() -> !poolThreads(before).isEmpty());

		service.destroy();
		// Destroying the service must end those threads within the wait.
		AppHost.settleUntil(() -> poolThreads(before).isEmpty());
	}

	/** The live threads of executors made since before. */
	private static List<Thread> poolThreads(Set<Thread> before) {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Executors' default thread factory names its threads starting with pool-.
			if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
				threads.add(thread);
			}
		}
		return threads;
	}

	@Test
	public void refreshWithoutServerShowsTheToast() throws Exception {
		AppHost.noServer();
		ListView list = openTab(1);

		refresh(list);
		AppHost.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fixture_match_not_actualized),
				ShadowToast.getTextOfLatestToast());
		// The failed refresh must also leave the pull view out of its refreshing state.
		assertFalse(((PullToRefreshListView) list.getParent().getParent()).isRefreshing());
	}
}
