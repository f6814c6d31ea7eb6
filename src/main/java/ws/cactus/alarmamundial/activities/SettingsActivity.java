/*
 * Shows the settings screen, putting a SelectTeamFragment into its container on the first
 * creation.
 */
package ws.cactus.alarmamundial.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.fragments.SelectTeamFragment;

/**
 * Hosts the settings: SelectTeamFragment first, which moves on to SetAlarmFragment.
 */
public class SettingsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// On re-creation the fragment manager restores the fragment it had, so adding one here
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.realtabcontent, new SelectTeamFragment()).commit();
		}
	}
}
