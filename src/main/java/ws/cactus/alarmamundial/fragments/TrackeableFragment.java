/*
 * Sends a Google Analytics screen view on each resume, naming the screen by the string resource
 * whose name is the subclass's simple name, such as StatsFragment.
 */
package ws.cactus.alarmamundial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class TrackeableFragment extends Fragment {
	private EasyTracker tracker;
	private String screenName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
		int resId = getResources().getIdentifier(getClass().getSimpleName(),
                "string", getActivity().getPackageName());
		screenName = getString(resId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The "&cd" field sets the screen name for the app view hit sent next.
		tracker.set("&cd", screenName);
		tracker.send(MapBuilder.createAppView().build());
	}

}
