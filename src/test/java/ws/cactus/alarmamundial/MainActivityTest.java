/*
 * Robolectric tests of the main screen. They check the cache entries a start writes, the four tabs
 * and which one is current, a tab view's label colour, the screen names logged for the tracker,
 * and when the settings screen opens. Each test starts the app through AppHost, and the After
 * method ends it.
 */
package ws.cactus.alarmamundial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ws.cactus.alarmamundial.activities.SettingsActivity;
import ws.cactus.alarmamundial.utils.CacheHelper;
import ws.cactus.alarmamundial.views.TabView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		AppHost.stop();
	}

	@Test
	public void startSeedsTheCacheAndShowsFourTabsWithTheFixtureCurrent() {
		MainActivity main = AppHost.startMain().get();

		CacheHelper cache = new CacheHelper(main);
		// The key doubles as the failure message, so a failure names the missing entry.
		for (String key : new String[] {"partidos", "equipos", "tablas", "imagenes.es", "imagenes.en", "imagenes.fr"}) {
			assertTrue(key, cache.contains(key));
		}
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals("FixtureFragment", tabs.getCurrentTabTag());

		main.findViewById(R.id.logo).performClick();
		assertEquals("PhotosFragment", tabs.getCurrentTabTag());
	}

	@Test
	public void aTabStyleWithoutATextColourKeepsTheLabelsOwn() {
		// The colour of a TabView built without a style is the reference.
		int own = ((TextView) new TabView(app).findViewById(R.id.tabView_label)).getCurrentTextColor();

		// android.R.style.Widget sets no text colour, so the label must keep the colour from its
		// own layout.
		TabView tab = new TabView(app, null, android.R.style.Widget);
		assertEquals(own, ((TextView) tab.findViewById(R.id.tabView_label)).getCurrentTextColor());
	}

	@Test
	public void eachScreenReportsItsNameToTheTracker() {
		((TabHost) AppHost.startMain().get().findViewById(android.R.id.tabhost)).setCurrentTab(2);

		// Switching to the third tab must log its screen name, as well as that of the tab shown at
		// start, in the cd parameter of a message under the tracker's tag.
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			hits.add(item.msg);
		}
		assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.contains("&cd=Fixture")));
		assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.contains("&cd=Tablas")));
	}

	@Test
	public void settingsOpenOnTheFirstLaunchOnlyAndFromTheSettingsTab() {
		AppHost.startMain();
		AppHost.stop();
		// The first start's request for the settings screen stays queued on the application after
		// stop, so it can be read here.
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		MainActivity main = AppHost.startMain().get();
		// A second start must not ask for it again.
		assertNull(shadowOf(app).getNextStartedActivity());

		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The fourth tab opens settings as a new activity and leaves the fixture tab current.
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("FixtureFragment", tabs.getCurrentTabTag());
	}
}
