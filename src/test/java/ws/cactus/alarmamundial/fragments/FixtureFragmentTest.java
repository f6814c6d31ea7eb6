package ws.cactus.alarmamundial.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ws.cactus.alarmamundial.AppHost;
import ws.cactus.alarmamundial.MainActivity;
import ws.cactus.alarmamundial.R;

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
		AppHost.settleUntil(() -> list.getVisibility() == View.VISIBLE && row(list, "Grupo A") != null);
		return list;
	}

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
		row(list, title).findViewById(R.id.fixture_item_container).performClick();
		AppHost.settle();
		return row(list, title).findViewById(R.id.fixture_item_matches);
	}

	/** Pulls the list down with the finger and lets go. */
	static void refresh(ListView list) {
		View pull = (View) list.getParent().getParent();
		long time = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 810; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 100, 810, 0));
	}

	@Test
	public void fixtureListsTheGroupsAndExpandsOneRowAtATime() {
		ListView list = openTab(1);
		// Groups A to H; the knockout rounds, whose teams are not known yet, stay hidden.
		assertEquals(8, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		View groupA = tap(list, "Grupo A");
		assertEquals(View.VISIBLE, groupA.getVisibility());
		ViewGroup brasilCroacia = (ViewGroup) ((ViewGroup) groupA).getChildAt(0);
		List<String> texts = AppHost.texts(brasilCroacia);
		assertEquals("BRASIL (3)", texts.get(0));
		assertEquals("(1) CROACIA", texts.get(1));
		assertEquals("SAO PAULO", texts.get(2));
		// Brasil is the favourite: its matches show the alarm icon, the others don't.
		assertEquals(View.VISIBLE, brasilCroacia.findViewById(R.id.alarm_image).getVisibility());
		View mexicoCamerun = ((ViewGroup) groupA).getChildAt(1);
		assertEquals("MÉXICO (1)", AppHost.texts(mexicoCamerun).get(0));
		assertEquals(View.GONE, mexicoCamerun.findViewById(R.id.alarm_image).getVisibility());

		View groupB = tap(list, "Grupo B");
		assertEquals(View.VISIBLE, groupB.getVisibility());
		assertEquals(View.GONE, row(list, "Grupo A").findViewById(R.id.fixture_item_matches).getVisibility());
		assertEquals(View.GONE, tap(list, "Grupo B").getVisibility());
	}

	@Test
	public void refreshFromTheServerShowsTheNewResults() throws Exception {
		AppHost.startServer();
		ListView list = openTab(1);
		assertEquals("COLOMBIA", AppHost.texts(tap(list, "Grupo C")).get(0));

		refresh(list);
		AppHost.settleUntil(() -> AppHost.texts(row(list, "Grupo C")).contains("COLOMBIA (3)"));
		assertTrue(AppHost.texts(row(list, "Grupo C")).contains("(0) GRECIA"));
	}

	@Test
	public void refreshWithoutServerShowsTheToast() throws Exception {
		AppHost.noServer();
		ListView list = openTab(1);

		refresh(list);
		AppHost.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fixture_match_not_actualized),
				ShadowToast.getTextOfLatestToast());
		assertFalse(((PullToRefreshListView) list.getParent().getParent()).isRefreshing());
	}
}
