/*
 * Shows a full-screen alarm for one match, waking the device and showing over the lock screen.
 * onCreate reads the alarm pid and tone from the launching intent, looks up the match, and starts
 * an asynchronous teams load whose callback fills the labels. onResume takes the wake lock and
 * starts the tone, and onPause stops the tone and releases the lock. Either the close button or
 * the tone helper's callback returns to MainActivity.
 */
package ws.cactus.alarmamundial.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Locale;

import ws.cactus.alarmamundial.MainActivity;
import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.launchers.ModelListLoaderLauncher;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;
import ws.cactus.alarmamundial.models.Alarm;
import ws.cactus.alarmamundial.models.Match;
import ws.cactus.alarmamundial.models.Team;
import ws.cactus.alarmamundial.utils.AlarmHelper;
import ws.cactus.alarmamundial.utils.LoaderCreators;
import ws.cactus.alarmamundial.utils.TonesHelper;

public class AlarmActivity extends FragmentActivity {

	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private TextView matchNameLabel;
	private Match match;
	private TextView timeLabel;
	private ModelListLoaderLauncher<Team> teamsLoader;
	private int tone;
	private TextView groupLabel;
	private TextView stadiumLabel;
	public static final String MATCH = "match";
	public static final String TONE = "tone";
	private TonesHelper tonesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(getClass().getSimpleName(), "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		matchNameLabel = (TextView) findViewById(R.id.matchNameLabel);
		timeLabel = (TextView) findViewById(R.id.timeLabel);
		groupLabel = (TextView) findViewById(R.id.groupLabel);
		stadiumLabel = (TextView) findViewById(R.id.stadiumLabel);

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is taken here and again in every onResume, and released once in each
		// onPause. It is not reference counted, so that one release frees it.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "INFO");
		wl.setReferenceCounted(false);
		wl.acquire();
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		View cancelButton = findViewById(R.id.closeButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		
		// The launching intent must carry extras; MatchAlarmReceiver supplies "alarm_pid" and
		// "tone", and a missing extras bundle makes getExtras() return null here.
		int pid = getIntent().getExtras().getInt("alarm_pid");
		AlarmHelper alarmHelper = new AlarmHelper(this);
		Alarm alarm = alarmHelper.getAlarmFromPid(pid);
		match = alarm.getMatch();
		// TONE is "tone", the same key MatchAlarmReceiver writes after renaming its own
		// "alarmTone" extra.
		tone = getIntent().getExtras().getInt(TONE);

		tonesHelper = new TonesHelper(this);
		final String group = getResources().getString(R.string.group) + " ";
		// On a fresh create teamsLoader is still null, so this only matters if a loader already
		// exists; that loader is destroyed before it is replaced.
		destroyLoaders();
		teamsLoader = LoaderCreators.createTeamsLoader(this,
				new OnDataLoadListener<ArrayList<Team>>() {

					@Override
					public void onDataLoaded(final ArrayList<Team> data) {
						// The loaded list goes into the static field shared by all Match objects
						// before any label is filled.
						Match.teams = data;
						matchNameLabel.setText(match.getHomeTeam() + " vs "
								+ match.getAwayTeam());
						timeLabel.setText(match.getTime());
						// A non-empty grupo shows the group word, a space and the group, e.g.
						// grupo "A" gives that word followed by " A"; an empty grupo shows the
						// phase in fase instead.
						groupLabel
								.setText(!"".equals(match.grupo) ? group
										+ match.grupo : match.fase);
						// Locale.US keeps the upper-casing the same whatever the device language
						// is.
						stadiumLabel.setText(match.sede.toUpperCase(Locale.US));
					}

					@Override
					public void onDataLoadFailure(int loaderId, Exception e) {
						// A failed load is only logged, so the four labels keep their layout text.
						Log.e("FixtureFragment", "error on loading", e);
					}
				});
		teamsLoader.load();
	}

	@Override
	protected void onPause() {
		Log.v(getClass().getSimpleName(), "onPause");
		super.onPause();
		if (tonesHelper != null)
			tonesHelper.stopTone();
		wl.release();
	}
	
	@Override
	protected void onResume() {
		Log.v(getClass().getSimpleName(), "onResume");

		super.onResume();
		wl.acquire();
		// The tone starts afresh on every resume, with 60000 ms and a callback that closes this
		// screen passed to the helper.
		tonesHelper.playWithFade(tone, 60000L, true, new Runnable() {

			@Override
			public void run() {
				closeActivity();
			}
		});

		String name = getResources().getString(R.string.AlarmActivity);

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// "&cd" is the screen-name field; the app-view hit sent next is recorded under this
		// activity's resource name.
		easyTracker.set("&cd", name);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	private void destroyLoaders() {
		if (teamsLoader != null) {
			teamsLoader.destroy();
			teamsLoader = null;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and drops the activities
	 * above it, and finish() then removes this screen.
	 */
	protected void closeActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the teams loader when the activity is torn down.
		destroyLoaders();
	}
}
