/*
 * Robolectric tests of the standings tab, tab 2. They reuse FixtureFragmentTest's helpers to open
 * the tab, tap a group header open and refresh the list. teamRow looks through a group's table for
 * the row whose team_text equals the team and returns all its texts, or null when no row matches.
 * The tall h1600dp screen matters because a ListView only creates views for rows that fit on
 * screen.
 */
package ws.cactus.alarmamundial.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import ws.cactus.alarmamundial.AppHost;
import ws.cactus.alarmamundial.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StatsFragmentTest {

	@After
	public void stop() {
		AppHost.stop();
	}

	/** The shown texts of the team's row: name, points, played, won, drawn, lost, for, against, difference. */
	private static List<String> teamRow(ListView list, String group, String team) {
		ViewGroup table = (ViewGroup) FixtureFragmentTest.row(list, group).findViewById(R.id.fixture_item_matches);
		for (int i = 0; i < table.getChildCount(); i++) {
			TextView name = (TextView) table.getChildAt(i).findViewById(R.id.team_text);
			// Rows without team_text are skipped, and contentEquals compares the shown
			// CharSequence without converting it.
			if (name != null && team.contentEquals(name.getText())) {
				return AppHost.texts(table.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void statsShowEachGroupsTableWithASignedDifference() {
		ListView list = FixtureFragmentTest.openTab(2);
		View groupA = FixtureFragmentTest.tap(list, "Grupo A");

		assertEquals(View.VISIBLE, groupA.getVisibility());
		// Brasil won 3-1: 3 points, 1 played, 1 won, goals 3 for and 1 against, difference +2.
		assertEquals(Arrays.asList("BRASIL", "3", "1", "1", "0", "0", "3", "1", "+2"), teamRow(list, "Grupo A", "BRASIL"));
		assertEquals(Arrays.asList("CROACIA", "0", "1", "0", "0", "1", "1", "3", "-2"), teamRow(list, "Grupo A", "CROACIA"));
		FixtureFragmentTest.tap(list, "Grupo B");
		// Index 8 is the difference, and a zero also gets a plus sign.
		assertEquals("+0", teamRow(list, "Grupo B", "CHILE").get(8));
	}

	@Test
	public void refreshShowsTheTableTheServerComputes() throws Exception {
		AppHost.startServer();
		ListView list = FixtureFragmentTest.openTab(2);
		FixtureFragmentTest.tap(list, "Grupo C");
		// Before the refresh, Colombia's points (index 1) are 0.
		assertEquals("0", teamRow(list, "Grupo C", "COLOMBIA").get(1));

		FixtureFragmentTest.refresh(list);
		// Waits until the refreshed table shows Colombia on 3 points, since the server's answer
		// arrives later.
		AppHost.settleUntil(() -> teamRow(list, "Grupo C", "COLOMBIA").get(1).equals("3"));
		assertEquals(Arrays.asList("COLOMBIA", "3", "1", "1", "0", "0", "3", "0", "+3"), teamRow(list, "Grupo C", "COLOMBIA"));
		assertEquals(Arrays.asList("JAPÓN", "3", "1", "1", "0", "0", "2", "1", "+1"), teamRow(list, "Grupo C", "JAPÓN"));
	}
}
