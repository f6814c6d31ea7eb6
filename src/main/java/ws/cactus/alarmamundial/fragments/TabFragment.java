/*
 * Builds the main tab bar with four tabs in a fixed order: an image-only photos tab, the fixture
 * and stats tabs with titles, and an image-only team selection tab whose tap starts
 * SettingsActivity. The outer tabs take the small width weight and the titled ones the big weight.
 * On the first start ever, settings open once, and every start selects the fixture tab. The logo
 * view switches back to the first tab.
 */
package ws.cactus.alarmamundial.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.activities.SettingsActivity;
import ws.cactus.alarmamundial.views.TabView;

public class TabFragment extends BaseTabFragment {

	private static final String IS_FIRST_TIME = "isFirstTime";
	private static final int HOME_TAB = 0;
	private static final int FIXTURE_TAB = 1;
	/**
	 * Tab indices follow the order of the setTab calls in setTabs; changing that order means
	 * changing these.
	 */
	private static final int SETTINGS_TAB = 3;

	public TabFragment() {
		super("FixtureFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View button = getActivity().findViewById(R.id.logo);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				tabHost.setCurrentTab(HOME_TAB);
			}
		});
	}

	@Override
	protected void setTabs() {
		int defStyle = R.style.tabViewMobileStyle;
		TypedValue tempVal = new TypedValue();
		// Width weights are stored as float dimension resources, so they are read through
		// TypedValue rather than as pixel sizes.
		getResources().getValue(R.dimen.tab_small, tempVal, true);
		float smallWeight = tempVal.getFloat();
		getResources().getValue(R.dimen.tab_big, tempVal, true);
		float bigWeight = tempVal.getFloat();
		Bundle bundle = new Bundle();
		setTab("", bundle, PhotosFragment.class, "PhotosFragment", defStyle,
				smallWeight);
		// Read right after the first setTab call, so index HOME_TAB is the photos tab.
		TabView photosTabView = (TabView) tabHost.getTabWidget().getChildAt(
				HOME_TAB);
		photosTabView.setAsFirst();
		photosTabView.setImage(R.drawable.fixture_back_button);
		Bundle fixtureBundle = new Bundle();
		setTab(getString(R.string.fixture_tab_title), fixtureBundle,
				FixtureFragment.class, "FixtureFragment", defStyle, bigWeight);
		Bundle statsBundle = new Bundle();
		setTab(getString(R.string.stats_tab_title), statsBundle,
				StatsFragment.class, "StatsFragment", defStyle, bigWeight);
		Bundle selectTeamBundle = new Bundle();
		setTab("", selectTeamBundle, SelectTeamFragment.class,
				"SelectTeamFragment", R.style.tabViewMobileStyleSettings,
				smallWeight);
		TabView settingsTabView = (TabView) tabHost.getTabWidget()
				.getChildAt(SETTINGS_TAB);
		settingsTabView.setImage(R.drawable.icon_settings);
		// A tap on this tab view runs this listener, which starts SettingsActivity.
		settingsTabView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				getActivity().startActivity(
						new Intent(getActivity(), SettingsActivity.class));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// A missing key counts as the first run; the flag is committed before settings open, so
		// this happens only once.
		if (prefs.getBoolean(IS_FIRST_TIME, true)) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putBoolean(IS_FIRST_TIME, false);
			prefEditor.commit();
			getActivity().startActivity(
					new Intent(getActivity(), SettingsActivity.class));
		}
		// Each start selects the fixture tab, whatever tab was shown before.
		tabHost.setCurrentTab(FIXTURE_TAB);
	}
}
