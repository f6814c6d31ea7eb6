/*
 * Lets the user choose how long before a match the alarm sounds and which tone it plays, then
 * schedules alarms for the favorite teams. The time spinner shows labels from one string array
 * while a parallel array holds minutes, matched by position. A match list loads in the background;
 * the save button and the load callback share the saving and finishLoad flags, so saving runs once
 * both the tap and the load report have happened, whichever comes last. Saving stores time and
 * tone, reads the team ids SelectTeamFragment stored, hands matches and ids to AlarmHelper and
 * closes the activity.
 */
package ws.cactus.alarmamundial.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.alarms.MatchAlarmReceiver;
import ws.cactus.alarmamundial.launchers.ModelLoaderLauncher;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;
import ws.cactus.alarmamundial.models.Match;
import ws.cactus.alarmamundial.models.MatchList;
import ws.cactus.alarmamundial.utils.AlarmHelper;
import ws.cactus.alarmamundial.utils.LoaderCreators;
import ws.cactus.alarmamundial.utils.TonesHelper;

/**
 * UI Fragment for picking the time and tone of the notification
 */
public class SetAlarmFragment extends TrackeableFragment {

	protected static final String TAG = "SetAlarmFragment";
	/**
	 * Index into alarm_times_values of the chosen time; it stops changing once saving starts.
	 */
	protected int positionOfTime;
	MatchAlarmReceiver alarm = new MatchAlarmReceiver();
	private TonesHelper tonePlayer;
	Spinner timeSpinner;
	Spinner toneSpinner;
	private SharedPreferences prefs;
	SharedPreferences.Editor prefEditor;
	private List<Match> matches;
	private ModelLoaderLauncher<MatchList> matchLoader;
	/**
	 * Set before the tone listener is attached, so the callback from the initial selection plays
	 * no preview.
	 */
	private boolean firstTime;
	/**
	 * Tone position to store; starts from the saved value and follows every selection.
	 */
	private int toneToSave;
	/**
	 * Becomes true once the match loader reports success or failure.
	 */
	private boolean finishLoad;
	/**
	 * Becomes true on the first save tap and stays true.
	 */
	private boolean saving;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.set_alarm_fragment, container,
				false);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefEditor = prefs.edit();

		timeSpinner = (Spinner) v.findViewById(R.id.select_time_spinner);
		ArrayAdapter<CharSequence> timesAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.alarm_times,
						R.layout.team_spinner_item);
		timesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(timesAdapter);

		// Parallel to alarm_times: the label at a position stands for the minutes at the same
		// position.
		String[] realTimes = getResources().getStringArray(R.array.alarm_times_values);

		// Stored minutes as a string for comparison with the values array; a missing key reads as
		// 0.
		String minutes = Integer.toString(prefs.getInt("alarmTime", 0));

		int index = 0;
		int foundIndex = 0;
		// With no matching value, position 0 is kept; if values repeat, the last match wins.
		for (String time : realTimes) {
			if (time.equals(minutes)) {
				foundIndex = index;
			}
			index += 1;
		}

		timeSpinner.setSelection(foundIndex);

		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
                // Changes after the save tap are ignored, so the stored time is the one chosen at
                // the tap.
                if (! saving) {
                    positionOfTime = position;
                }

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		toneSpinner = (Spinner) v.findViewById(R.id.select_tone_spinner);
		ArrayAdapter<String> tonesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.team_spinner_item, TonesHelper.getToneStrings());
		tonesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toneSpinner.setAdapter(tonesAdapter);

		toneToSave = prefs.getInt("alarmTone", 0);
		firstTime = true;

		// A saved tone of 0 needs no call, since the spinner starts at position 0.
		if (toneToSave != 0) {
			toneSpinner.setSelection(prefs.getInt("alarmTone", 0));
		}

		toneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

				// Stored on every callback, including the skipped first one.
				toneToSave = position;
				if (firstTime) {
					firstTime = false;
				} else {
					if (tonePlayer != null) {
						Log.i("ToneHelper", "Tone is playing. Position: " + position);
						tonePlayer.stopTone();
						// Any playing preview stops before the new one starts with a 3000 ms fade.
						tonePlayer.playWithFade(position, 3000L, false);
					} else {
						Log.i("ToneHelper", "Player is null. Position: " + position);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tonePlayer = new TonesHelper(getActivity());

		// Drops a loader from an earlier call, and the flags reset so an earlier tap does not
		// carry over.
		destroyLoaders();
		
		finishLoad = false;
		saving = false;
		
		matchLoader = LoaderCreators.createMatchListLoader(getActivity(), new OnDataLoadListener<MatchList>() {
			
			@Override
			public void onDataLoaded(MatchList data) {
				matches = data.lista;
				// Set on failure too, so a save that waits for the load always goes on. On failure,
				// matches is not updated.
				finishLoad = true;
				if (saving) {
					save();
					goFixture();
				}
			}
			
			@Override
			public void onDataLoadFailure(int id, Exception exception) {
				Log.e("FixtureFragment", "error on loading", exception);
				finishLoad = true;
				if (saving) {
					save();
					goFixture();
				}
			}
		});
		matchLoader.load();
		
		// The save button lives in the activity's layout.
		View button = getActivity().findViewById(R.id.button_save_alarm);
		Log.v("SetAlarmFragment", "Button: " + button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Later taps are ignored, so alarms are saved only once. Before the match loader
                // has reported, its callback saves instead, on this same thread.
                if (!saving) {
                    saving = true;
                    if (finishLoad) {
                        save();
                        goFixture();
                    }
                }
			}
		});
	}
	
	private void destroyLoaders() {
		if (matchLoader != null) {
			matchLoader.destroy();
			matchLoader = null;
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops any preview before the player reference is dropped.
		if (tonePlayer != null) {
			tonePlayer.stopTone();
			tonePlayer = null;
		}
		destroyLoaders();
		super.onDestroy();
	}

	protected void goFixture() {
		getActivity().finish();
	}

	private void save() {
		Toast.makeText(getActivity(), R.string.alarm_saving, Toast.LENGTH_LONG).show();
		
		String[] realTimes = getResources().getStringArray(R.array.alarm_times_values);
		String unparsedTime = realTimes[positionOfTime];
		// positionOfTime indexes the values array, not the labels; for example position 2 reads
		// the third value, parsed as whole minutes.
		int minutes = Integer.parseInt(unparsedTime);

		// Each value is committed synchronously before the next write.
		prefEditor.putInt("alarmTone", toneToSave);
		prefEditor.commit();
		prefEditor.putInt("alarmTime", minutes);
		prefEditor.commit();
		
		List<Integer> favoriteTeams = new ArrayList<Integer>();
		int teamSize = prefs.getInt(SelectTeamFragment.TEAMS_SIZE,0);
		// Slots are read from the highest down, so ids come out reversed: a size of 2 with team_0
		// = 5 and team_1 = 9 gives [9, 5]. Ids of 0, what a missing key reads as, are skipped.
		while (teamSize > 0) {
			teamSize -= 1;
			int teamId = prefs.getInt(SelectTeamFragment.FAV_TEAM_PREFIX + teamSize, 0);
			if (teamId != 0) {
				favoriteTeams.add(teamId);
			}
		}
		
		AlarmHelper helper = new AlarmHelper(getActivity());
		// save() is called only once the match loader has reported success or failure, so this
		// loop never waits on the main thread and setAlarms gets the loaded list.
		while (! finishLoad) {
		}
		helper.setAlarms(matches, favoriteTeams);
	}

}
