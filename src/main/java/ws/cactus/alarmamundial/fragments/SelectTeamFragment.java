/*
 * Lets the user choose favorite teams in a column of spinner rows, each with its own adapter over
 * the full team list, and keeps a team chosen in one row out of every other row. Three sparse
 * arrays keyed by row number hold each row's chosen team, its adapter and its selection listener;
 * adapterTeams and itemSelectors always get and lose the same keys, so they are walked together by
 * index. When the team loader delivers, rows saved earlier in shared preferences are rebuilt and
 * their choices applied. Saving writes the chosen ids back and then either opens SetAlarmFragment
 * or, with nothing chosen, clears alarms and closes the activity.
 */
package ws.cactus.alarmamundial.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.launchers.ModelListLoaderLauncher;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;
import ws.cactus.alarmamundial.models.Team;
import ws.cactus.alarmamundial.utils.AlarmHelper;
import ws.cactus.alarmamundial.utils.LoaderCreators;
import ws.cactus.alarmamundial.views.AMTextView;

/**
 * UI Fragment for picking favorite teams
 */
public class SelectTeamFragment extends TrackeableFragment {

    /**
     * Preference key for how many team ids were saved; the ids sit under FAV_TEAM_PREFIX plus 0 up
     * to that count minus one, the layout SetAlarmFragment reads back.
     */
    public static final String TEAMS_SIZE = "savedTeams_size";
    public static final String FAV_TEAM_PREFIX = "team_";
    View v;
    View buttonAdd;
    LayoutInflater theInflater;
    SharedPreferences.Editor prefEditor;
    SharedPreferences prefs;
    boolean firstClick = true ;
    /**
     * Source of row keys: each new row takes the incremented value minus one, and it never goes
     * down, so a removed row's key is not reused. Restoring sets it to the saved count.
     */
    int spinnerCounter = 0;
    /**
     * Cap on chosen teams, read from a resource; once selectedTeams reaches it the add button is
     * hidden.
     */
    int maxTeams = 0;

    /**
     * Row key to the team chosen in that row; a row without a choice has no entry, so size()
     * counts chosen teams, not rows.
     */
    private SparseArray<Team> selectedTeams = new SparseArray<Team>();
    /**
     * Row key to that row's adapter, from which teams chosen in other rows are removed.
     */
    private SparseArray<TeamAdapter> adapterTeams = new SparseArray<TeamAdapter>();
    /**
     * Row key to that row's listener, which remembers the row's last choice so it can be
     * reselected after the adapter changes.
     */
    private SparseArray<SelectTeam> itemSelectors = new SparseArray<SelectTeam>();
    private ArrayList<Team> teamsList;
    private ModelListLoaderLauncher<Team> teamsLoader;

    /**
     * Just sets the list of Team
     * @param list - Array List with all the teams to set
     */
    private void setTeamsList(ArrayList<Team> list) {
        teamsList = list;
    }

    /**
     * Just gets of teams of the league.
     * @return The list of all teams to show in the spinner
     */
    private ArrayList<Team> getTeamsList() {
        return teamsList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        theInflater = inflater;
        v = theInflater.inflate(R.layout.select_team_fragment, container, false);
        buttonAdd = v.findViewById(R.id.button_add_team);
        // Back from SetAlarmFragment the view is new but onCreate does not run again, so the rows
        // of the old view are dropped and built again from the saved teams.
        if (teamsList != null) {
            selectedTeams.clear();
            adapterTeams.clear();
            itemSelectors.clear();
            teamsLoader.load();
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any loader left from an earlier creation before a new one is made.
        destroyLoaders();

        maxTeams = getResources().getInteger(R.integer.max_teams_favorite);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefEditor = prefs.edit();

        teamsLoader = LoaderCreators.createTeamsLoader(getActivity(), new OnDataLoadListener<ArrayList<Team>>() {
            @Override
            public void onDataLoaded(ArrayList<Team> data) {
                int savedTeamsSize = prefs.getInt(TEAMS_SIZE,0);
                setTeamsList(data);

                //Displaying saved teams - if any
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.teams_layout_container);

                // Restored rows take keys 0 to savedTeamsSize minus one, so rows added later get
                // keys after them.
                spinnerCounter = savedTeamsSize;

                if (savedTeamsSize > 0) {
                    Log.i("- HAY TEAMS: ", Integer.toString(savedTeamsSize));
                    // Each saved slot gets a fresh row with an adapter over the full list; the id
                    // stored for that slot decides the spinner position.
                    for (int team_pos = 0; team_pos < savedTeamsSize; team_pos++) {
                        LinearLayout spinnerContainer = (LinearLayout) theInflater.inflate(R.layout.select_team_spinner, null);
                        Spinner teamsSpinner = (Spinner) spinnerContainer.findViewById(R.id.select_team_spinner);
                        ImageView removeButton = (ImageView) spinnerContainer.findViewById(R.id.remove_button);
                        removeButton.setOnClickListener(new RemoveSpinner(team_pos, spinnerContainer));
                        TeamAdapter teamAdapter = new TeamAdapter(getTeamsList());
                        teamsSpinner.setAdapter(teamAdapter);
                        layout.addView(spinnerContainer);

                        // A missing key reads as 0.
                        int savedTeamId = prefs.getInt(FAV_TEAM_PREFIX + team_pos, 0);

                        // If no team has the saved id, the spinner stays at position 0 and the row
                        // gets no entry in selectedTeams.
                        int teamPosition = 0;
                        for (Team oneTeam : getTeamsList()) {
                            if (oneTeam.getId() == savedTeamId) {
                                teamPosition = teamAdapter.getPosition(oneTeam);
                                selectedTeams.put(team_pos, oneTeam) ;
                            }
                        }

                        adapterTeams.put(team_pos, teamAdapter);

                        teamsSpinner.setSelection(teamPosition);
                        // The listener starts with the restored team as its last choice, or null
                        // when no id matched.
                        itemSelectors.put(team_pos, new SelectTeam(team_pos, teamsSpinner, selectedTeams.get(team_pos)));
                        teamsSpinner.setOnItemSelectedListener(itemSelectors.get(team_pos));
                    }

                    if (selectedTeams.size() >= maxTeams) {
                        buttonAdd.setVisibility(View.GONE);
                    } else {
                        buttonAdd.setVisibility(View.VISIBLE);
                    }

                    // Runs only after every row exists, so each restored team leaves all rows but
                    // its own. For example, rows 0 and 1 restored as A and B: A leaves row 1's
                    // adapter and B leaves row 0's.
                    for (int pos = 0; pos < selectedTeams.size(); pos++) {
                        Team team = selectedTeams.valueAt(pos);
                        int spinnerPosition = selectedTeams.keyAt(pos);
                        onSelectTeam(spinnerPosition, team);
                    }
                }
            }

            @Override
            public void onDataLoadFailure(int id, Exception exception) {
                Log.e("SelectTeamFragment", "Error on loading", exception);
            }
        });

        teamsLoader.load();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The save button is looked up in the activity's view, not in this fragment's.
        View button = getActivity().findViewById(R.id.button_save_teams);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveTeams();
            }
        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewSpinner();
            }
        });
    }

    /**
     * Preferences Manager
     *
     * @param dataName - String with the name of the Preference to save
     * @param teamId - integer that contains the id of the team selected in the spinner.
     */
    private void saveSpinnerData(String dataName, int teamId) {
        // commit writes synchronously, so later reads of prefs see each value.
        prefEditor.putInt(dataName, teamId);
        prefEditor.commit();
        Log.i("- Save Team to: " + dataName + " - ", "ID: " + teamId);
    }

    /**
     * Creation of new Spinners, adding an new row to the Teams selection layout
     */
    protected void createNewSpinner() {
        // For example, after two restored rows the counter is 2, so this row gets key 2 and the
        // counter becomes 3.
        spinnerCounter++;
        int spinnerPos = spinnerCounter - 1;

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.teams_layout_container);
        LinearLayout spinnerContainer = (LinearLayout) theInflater.inflate(R.layout.select_team_spinner, null);
        Spinner teamsSpinner = (Spinner) spinnerContainer.findViewById(R.id.select_team_spinner);
        ImageView removeButton = (ImageView) spinnerContainer.findViewById(R.id.remove_button);
        removeButton.setOnClickListener(new RemoveSpinner(spinnerPos, spinnerContainer));
        TeamAdapter teamAdapter = new TeamAdapter(getTeamsList());
        teamsSpinner.setAdapter(teamAdapter);
        layout.addView(spinnerContainer);
        adapterTeams.put(spinnerPos, teamAdapter);
        itemSelectors.put(spinnerPos, new SelectTeam(spinnerPos, teamsSpinner, null));

        // Replays every existing choice so the new adapter drops teams already chosen in other
        // rows.
        for (int pos = 0; pos < selectedTeams.size(); pos++) {
            Team team = selectedTeams.valueAt(pos);
            int spinnerPosition = selectedTeams.keyAt(pos);
            onSelectTeam(spinnerPosition, team);
        }

        // The listener is attached only after the replay; performClick then opens the new row's
        // drop-down.
        teamsSpinner.setOnItemSelectedListener(itemSelectors.get(spinnerPos));
        teamsSpinner.performClick();
    }

    /**
     * Save teams into Preferences, and forward to SetAlarmFragment
     */
    protected void saveTeams() {
        // The index runs over dense positions, not row keys, so gaps left by removed rows close:
        // rows 0 and 2 chosen are saved as team_0 and team_1 with a size of 2. Older entries above
        // the new size stay in prefs, but reads stop at the size.
        for (int index = 0; index < selectedTeams.size(); index++) {
            Team team = selectedTeams.valueAt(index);
            int teamToSaveId = team.getId();
            saveSpinnerData(FAV_TEAM_PREFIX + index, teamToSaveId);
        }
        saveSpinnerData(TEAMS_SIZE, selectedTeams.size());

        // With at least one team, SetAlarmFragment replaces this fragment and Back returns here;
        // with none, alarms are set from two empty lists and the activity closes.
        if(selectedTeams.size()>0) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.push_right_in,
                    R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
            transaction.replace(getId(), new SetAlarmFragment());
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            AlarmHelper helper = new AlarmHelper(getActivity());
            helper.setAlarms(new ArrayList(), new ArrayList());
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLoaders();
    }

    private void destroyLoaders() {
        // The loader is nulled after destroy, so a second call does nothing.
        if (teamsLoader != null) {
            teamsLoader.destroy();
            teamsLoader = null;
        }
    }

    /**
     * Uses the team's index in the full list as the adapter key: every row but spinnerPosition
     * loses that key and that row gets it back. Each row then reselects its last choice, since
     * removing a key shifts later positions. With full list A, B, C, row 0 choosing B removes key
     * 1 from row 1, whose spinner then lists A and C.
     */
    public void onSelectTeam(int spinnerPosition, Team team) {
        int teamIndex = getTeamsList().indexOf(team);

        for(int pos=0; pos<adapterTeams.size(); pos++) {
            TeamAdapter currentAdapter = adapterTeams.valueAt(pos);

            if (adapterTeams.keyAt(pos) != spinnerPosition) {
                currentAdapter.remove(teamIndex);
            } else {
                currentAdapter.put(teamIndex, team);
            }
            // valueAt(pos) here matches the adapter at the same index because both arrays hold the
            // same keys.
            itemSelectors.valueAt(pos).refreshSelection();
        }
    }

    /**
     * Returns the team to every row's adapter under its original key, so it can be chosen anywhere
     * again, then reselects each row's last choice.
     */
    public void onDeselectTeam(int spinnerPosition, Team team) {
        int teamIndex = getTeamsList().indexOf(team);

        for(int pos=0; pos<adapterTeams.size(); pos++) {
            TeamAdapter currentAdapter = adapterTeams.valueAt(pos);
            currentAdapter.put(teamIndex, team);
            itemSelectors.valueAt(pos).refreshSelection();
        }
    }

    /**
     * Per-row listener: the position field is the row key, while the position parameter of
     * onItemSelected is a spinner position within the row's adapter.
     */
    protected class SelectTeam implements AdapterView.OnItemSelectedListener {

        int position;
        Team lastSelected;
        Spinner teamSpinner;

        public SelectTeam(int position, Spinner teamsSpinner, Team currentTeam) {
            this.position = position;
            lastSelected = currentTeam;
            teamSpinner = teamsSpinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // The parameter shadows the field here and is used only to fetch the team from the
            // adapter.
            lastSelected = (Team) parent.getAdapter().getItem(position);
            selectTeam(parent);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // With no earlier choice, the adapter's first team counts as chosen.
            if (lastSelected == null) {
                lastSelected = (Team) parent.getAdapter().getItem(0);
            }
            selectTeam(parent);
        }

        /**
         * Compares with the row's recorded team by id: the same id does nothing, a different team
         * is first returned to all rows, and a row with no record just selects.
         */
        private void selectTeam(AdapterView<?> parent) {
            Team lastTeam = selectedTeams.get(position);

            if (lastTeam != null) {
                if (lastTeam.id != lastSelected.id) {
                    onDeselectTeam(position, lastTeam);
                    realSelectTeam();
                }
            } else {
                realSelectTeam();
            }
        }

        /**
         * Hides the team from other rows before recording it for this row, then shows or hides the
         * add button from the count of chosen teams.
         */
        private void realSelectTeam() {
            onSelectTeam(position, lastSelected);

            selectedTeams.put(position, lastSelected);

            if (selectedTeams.size() >= maxTeams) {
                buttonAdd.setVisibility(View.GONE);
            } else {
                buttonAdd.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Finds this row's last choice at its current position, which moves as other teams are
         * removed or put back; with no choice yet it selects position 0.
         */
        public void refreshSelection() {
            int selectedPosition = 0;
            if (lastSelected != null) {
                TeamAdapter adapter = (TeamAdapter) teamSpinner.getAdapter();
                selectedPosition = adapter.getPosition(lastSelected);
            }
            teamSpinner.setSelection(selectedPosition);
        }
    }

    /**
     * Entries are keyed by each team's index in the full list. SparseArray keeps keys sorted, so a
     * team put back returns to its old place in the order, while spinner positions are the dense
     * positions given by valueAt.
     */
    private class TeamAdapter extends BaseAdapter implements SpinnerAdapter  {

        private SparseArray<Team> teamList = new SparseArray<Team>();

        public TeamAdapter(List<Team> allTeams) {
            int index = 0;
            for (Team team : allTeams) {
                teamList.put(index, team);
                index++;
            }
            notifyDataSetChanged();
        }

        /**
         * indexOfValue compares with ==, so a team is found only as the same object; all adapters
         * are built from the same teamsList, so the objects match.
         */
        public int getPosition(Team oneTeam) {
            return teamList.indexOfValue(oneTeam);
        }

        @Override
        public int getCount() {
            return teamList.size();
        }

        public void put(int index, Team team) {
            teamList.put(index, team);
            notifyDataSetChanged();
        }

        public void remove(int index) {
            teamList.remove(index);
            notifyDataSetChanged();
        }

        @Override
        public Team getItem(int position) {
            return teamList.valueAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they shift when entries are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on each call; convertView is not reused.
            AMTextView textView = (AMTextView) getLayoutInflater(null)
                    .inflate(R.layout.team_spinner_item, null);
            Log.i("SelectTeamFragment", "Getting view for position: " + position);
            textView.setText(getItem(position).nombre);
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            AMTextView textView = (AMTextView) getLayoutInflater(null)
                    .inflate(R.layout.team_spinner_item, null);
            Log.i("SelectTeamFragment", "Getting drop view for position: " + position);
            textView.setText(getItem(position).nombre);
            return textView;
        }
    }

    /*
     * Class used to remove a spinner from the UI
     */
    protected class RemoveSpinner implements View.OnClickListener {

        /**
         * Row keys do not shift when other rows are removed, so this stays the row's key.
         */
        private int spinnerPosition;
        private View spinnerView;

        public RemoveSpinner(int spinnerPosition, View spinnerView) {
            this.spinnerPosition = spinnerPosition;
            this.spinnerView = spinnerView;
        }

        @Override
        public void onClick(View clickedView) {
            // The row's team goes back to every adapter before the row's entries are dropped from
            // all three arrays.
            onDeselectTeam(spinnerPosition, selectedTeams.get(spinnerPosition));

            selectedTeams.remove(spinnerPosition);
            adapterTeams.remove(spinnerPosition);
            itemSelectors.remove(spinnerPosition);

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.teams_layout_container);
            layout.removeView(spinnerView);

            // Removing a row can bring the count below maxTeams, which shows the add button again.
            if (selectedTeams.size() >= maxTeams) {
                buttonAdd.setVisibility(View.GONE);
            } else {
                buttonAdd.setVisibility(View.VISIBLE);
            }
        }
    }

}
