/*
 * Shows the match fixture as a pull-to-refresh list of collapsible groups, each listing its
 * matches with team names, flags, scores, venue and time. Teams load first, and their success
 * starts the match-list load; the adapter then sorts matches into the fixed order of groupsOrdered
 * and drops any group holding a match without both teams. A pull sends an update broadcast, and a
 * local receiver, registered between onStart and onStop, reloads the matches or reports the
 * failure. Favorite teams, read from default shared preferences, decide which matches show an
 * alarm icon. The click listeners and currentSelectedPosition work together to keep at most one
 * visible group open.
 */
package ws.cactus.alarmamundial.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.intent.MatchListUpdateIntent;
import ws.cactus.alarmamundial.intent.RefreshListIntent;
import ws.cactus.alarmamundial.launchers.ModelListLoaderLauncher;
import ws.cactus.alarmamundial.launchers.ModelLoaderLauncher;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;
import ws.cactus.alarmamundial.models.Match;
import ws.cactus.alarmamundial.models.MatchList;
import ws.cactus.alarmamundial.models.Team;
import ws.cactus.alarmamundial.utils.LoaderCreators;
import ws.cactus.alarmamundial.views.AMTextView;

public class FixtureFragment extends TrackeableFragment{
	/**
	 * Fixed display order of sections; a section's index here is its slot in showMatchs, and the
	 * "GRUPO" entries get the localized group prefix there.
	 */
	private static List<String> groupsOrdered = Arrays.asList(new String[]{"GRUPO A","GRUPO B","GRUPO C","GRUPO D","GRUPO E","GRUPO F","GRUPO G","GRUPO H","OCTAVOS","CUARTOS","SEMIFINALES","FINALES"});
	/**
	 * Length of the expand animation in milliseconds.
	 */
	private static long ANIMATION_DURATION = 500;
	private PullToRefreshListView view;
	private ProgressBar progress;
	private BroadcastReceiver broadcastReceiver;
	private MatchGroupAdapter matches;
	private LocalBroadcastManager manager;
	
	private Map<Integer,Team> teamsById = new HashMap<Integer, Team>();
	private Set<Integer> favoriteTeams = new HashSet<Integer>();
	
	private ModelLoaderLauncher<MatchList> matchLoader;
	private ModelListLoaderLauncher<Team> teamsLoader;

	/**
	 * Adapter position of the open group, or -1 when none is open; getView reads it to reopen a
	 * redrawn row, and the click listener updates it.
	 */
	private int currentSelectedPosition = -1;

	/**
	 * True only while a user pull is waiting for fresh data, so onDataLoaded ends the pull
	 * indicator just for that load.
	 */
	private boolean canRefresh;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.fixture_fragment,container, false);
		view = (PullToRefreshListView) baseView.findViewById(R.id.fixture_list);
		progress = (ProgressBar) baseView.findViewById(R.id.fixture_progress);
		// The list stays hidden behind the progress bar until showList runs, after the first
		// showMatchs or a failed match load.
		view.getRefreshableView().setVisibility(View.INVISIBLE);
		view.getRefreshableView().setSelector(android.R.color.transparent);
		return baseView;
	}
	
	/**
	 * Rebuilds the set from keys "savedTeams_size" and "team_0" to "team_{n-1}"; with a size of 2
	 * it reads team_1 and then team_0, and a missing key yields 0.
	 */
	private void generateFavoriteTeams() {
		favoriteTeams.clear();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int teamsSize = preferences.getInt("savedTeams_size", 0);
		while(teamsSize > 0)
			favoriteTeams.add(preferences.getInt("team_"+(--teamsSize), 0));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		manager = LocalBroadcastManager.getInstance(getActivity());
		// Drops loaders left by an earlier onActivityCreated before new ones are made.
		destroyLoaders();
		
		matchLoader = LoaderCreators.createMatchListLoader(getActivity(), new OnDataLoadListener<MatchList>() {
			
			@Override
			public void onDataLoaded(MatchList matchData) {
				matches.showMatchs(matchData.lista);
				// A load that was not started by a pull leaves the pull indicator alone.
				if(canRefresh){
					canRefresh = false;
					view.onRefreshComplete();
				}
			}

			@Override
			public void onDataLoadFailure(int code, Exception error) {
				Log.e(FixtureFragment.class.getSimpleName(), "error on loading", error);
				// Ends a running pull and the first load's progress bar, and tells the user.
				canRefresh = false;
				view.onRefreshComplete();
				showList();
				Toast.makeText(getActivity(), R.string.fixture_match_not_actualized, Toast.LENGTH_SHORT).show();
			}
		});
		
		// The first match load starts only once teams arrive, because getView looks up every team
		// name and flag in teamsById.
		teamsLoader = LoaderCreators.createTeamsLoader(getActivity(), new OnDataLoadListener<ArrayList<Team>>() {

			@Override
			public void onDataLoaded(ArrayList<Team> modelList) {
				teamsById.clear();
				for (Team team : modelList){
					// Names are uppercased once here with the US locale, so getView can show them
					// as they are.
					team.nombre = team.nombre.toUpperCase(Locale.US);
					teamsById.put(team.id, team);
				}
				matchLoader.load();
			}

			@Override
			public void onDataLoadFailure(int code, Exception error) {
				Log.e(FixtureFragment.class.getSimpleName(), "error on loading", error);
			}
		});
		teamsLoader.load();
		
		matches = new MatchGroupAdapter(getActivity());
		view.getRefreshableView().setAdapter(matches);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// actualize only asks for an update; the answer arrives through
				// MatchListActualizator, and canRefresh lets that load end the pull.
				actualize();
				canRefresh = true;
			}
		});
		
	}
	
	private void showList(){
		progress.setVisibility(View.GONE);
		view.getRefreshableView().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Maps an adapter position to its on-screen child, or null when it is off screen or the list
	 * is gone. With first visible position 3 and one header, firstPosition is 2, so position 4
	 * maps to child 2.
	 */
	private View getChildAt(int position){
		View view = null;
		if(this.view != null){
			ListView listView = this.view.getRefreshableView();
			int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
	        int wantedChild = position - firstPosition;
	        if (wantedChild >= 0 && wantedChild < listView.getChildCount())
	            view = listView.getChildAt(wantedChild);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyLoaders();
	}

	/**
	 * Can run more than once, as onActivityCreated and onDestroy both call it, because each loader
	 * is nulled after it is destroyed.
	 */
	private void destroyLoaders() {
		if(teamsLoader != null){
			teamsLoader.destroy();
			teamsLoader = null;
		}
		if(matchLoader != null){
			matchLoader.destroy();
			matchLoader = null;
		}
	}

	@Override
	public void onStart() {
		// Listens for action "Refresh" in the category named after MatchList; being unregistered
		// in onStop, it sees no broadcasts while the fragment is stopped.
		broadcastReceiver = new MatchListActualizator();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Refresh");
		intentFilter.addCategory(MatchList.class.getSimpleName());
		manager.registerReceiver(broadcastReceiver, intentFilter);
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Favorites are read again on each resume and the rows redrawn, so alarm icons follow the
		// current preferences.
		generateFavoriteTeams();
		matches.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		// Ends any pending pull so the indicator does not stay spinning once the receiver is gone.
		view.onRefreshComplete();
		canRefresh = false;
		manager.unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;
		super.onStop();
	}

	/**
	 * Rereads favorites and sends a local "UpdateOnce" request; no data is loaded here.
	 */
	public void actualize() {
		generateFavoriteTeams();
		Intent startCacheUpdateIntent = new MatchListUpdateIntent(getActivity(),"UpdateOnce");
		manager.sendBroadcast(startCacheUpdateIntent);
	}

	/**
	 * Measures the group's match list at its parent's width with unbounded height to learn its
	 * full height, then grows it from 0 to that height. With a target of 300 px, the height is 150
	 * at time 0.5, and the last frame sets WRAP_CONTENT so later content is not clipped.
	 */
	public void expand(final MatchGroupAdapter.MatchGroupViewHolder  holder) {
		final View v = holder.matches;

		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation animation = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        v.getLayoutParams().height = interpolatedTime == 1
		                ? ViewGroup.LayoutParams.WRAP_CONTENT
		                : (int)(targetHeight * interpolatedTime);
		        v.requestLayout();
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		};

		animation.setDuration(ANIMATION_DURATION);
		v.startAnimation(animation);

	}

	public class MatchGroupAdapter extends ArrayAdapter<MatchGroup>{
		public MatchGroupAdapter(FragmentActivity context){
			super (context, 0);
		}
		
		/**
		 * Rebuilds all items, one MatchGroup per groupsOrdered entry. "GRUPO " is replaced by the
		 * localized prefix, so with a prefix of "Group", "GRUPO A" becomes "Group A". A group
		 * whose matches all have both teams is added, and so is a group with no matches at all.
		 */
		public void showMatchs(List<Match> matches){
			clear();
			String groupPrefix = getResources().getString(R.string.group)+" ";
			Map<String,Integer> groupsIndex = new HashMap<String, Integer>();
			List<MatchGroup> groups = new ArrayList<MatchGroup>();
			for(String group : groupsOrdered){
				String groupName = group;
				if(groupName.contains("GRUPO")) 
					groupName = groupName.replace("GRUPO ",groupPrefix);
				groupsIndex.put(groupName, groupsOrdered.indexOf(group));
				MatchGroup groupObject = new MatchGroup(groupName);
				groups.add(groupObject);
			}
			for(Match match : matches){
				// A match with an empty grupo is placed by its uppercased fase, so fase "octavos"
				// finds "OCTAVOS" at index 8; any other match uses the prefix plus its grupo.
				Integer index = groupsIndex.get("".equals(match.grupo) ? match.fase.toUpperCase(Locale.US) : groupPrefix + match.grupo);
				groups.get(index).add(match);
			}
			for(MatchGroup group : groups){
				if(group.isVisible()){
					add(group);
				}
			}
			showList();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater(null);
			MatchGroupViewHolder holder;
			if(convertView == null || !(convertView.getTag() instanceof MatchGroupViewHolder)){
				convertView = inflater.inflate(R.layout.fixture_item, null);
				holder = new MatchGroupViewHolder(convertView);
			}else{
				holder = (MatchGroupViewHolder) convertView.getTag();
			}
			holder.currentPosition = position;
			MatchGroup group = getItem(position);
			holder.name.setText(group.name);
			// Collapses the row and hides every pooled match sub-row, so that getHolder hands them
			// out again from the first one.
			holder.clear();
			for(Match match : group.matches){
				MatchViewHolder matchHolder;
				matchHolder = holder.getHolder(inflater);
				// The alarm shows when either the home or the away team is a favorite.
				if(!favoriteTeams.contains(match.lid) && !favoriteTeams.contains(match.vid)){
					matchHolder.alarm.setVisibility(View.GONE);
				}else{
					matchHolder.alarm.setVisibility(View.VISIBLE);
				}
				String home = teamsById.get(match.lid).nombre;
				// Scores are shown only when ok is nonzero, giving a home "A (2)" and an away "(1)
				// B".
				if(match.ok != 0)
					home += " ("+match.lg+")";
				matchHolder.homeTeamText.setText(home);
				drawFlag(teamsById.get(match.lid), matchHolder.homeTeamFlag);
				String away = teamsById.get(match.vid).nombre;
				if(match.ok != 0)
					away = "("+match.vg+") " + away;
				matchHolder.awayTeamText.setText(away);
				drawFlag(teamsById.get(match.vid), matchHolder.awayTeamFlag);
				matchHolder.stadiumText.setText(match.sede.toUpperCase(Locale.US));
				matchHolder.timeText.setText(match.getTime());
			}
			// The row above the open one hides its separator. The open row itself is clicked
			// again, and since clear just collapsed it, that click expands it.
			if(position == currentSelectedPosition - 1){
				holder.separator.setVisibility(View.INVISIBLE);
			} else if(currentSelectedPosition == position){
				holder.container.performClick();
				holder.separator.setVisibility(View.INVISIBLE);
			}else{
				holder.separator.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		private void drawFlag(Team team,ImageView view){
			// A team without a flag gets a transparent image, so the view does not keep a flag
			// drawn for another team.
			int imageRes = team.getFlagResource();
			if(imageRes == Team.NO_FLAG)
				view.setImageResource(android.R.color.transparent);
			else
				view.setImageResource(imageRes);
		}

		/**
		 * Holds a growing pool of match sub-rows; currentMatches counts how many of them the
		 * current bind has used.
		 */
		protected class MatchGroupViewHolder {
			public int currentPosition;
			AMTextView name;
			LinearLayout matches;
			View container;
			View separator;
			ImageView arrow;
			MatchClickListener clickListener;
			List<MatchViewHolder> matchHolder;
			int currentMatches = 0;
			public MatchGroupViewHolder(View baseView){
				container = baseView.findViewById(R.id.fixture_item_container);
				name = (AMTextView) baseView.findViewById(R.id.fixture_item_text);
				matches = (LinearLayout) baseView.findViewById(R.id.fixture_item_matches);
				arrow = (ImageView) baseView.findViewById(R.id.fixture_item_arrow);
				separator = baseView.findViewById(R.id.fixture_item_separator);
				clickListener = new MatchClickListener(this);
				container.setOnClickListener(clickListener);
				matchHolder = new ArrayList<MatchViewHolder>();
			}

			public void clear(){
				// A reused row that was open goes back to collapsed; getView opens it again when it
				// is the selected one. Any other row is collapsed already.
				if(clickListener.clicked){
					clickListener.clicked = false;
					arrow.setImageResource(R.drawable.fixture_button_arrow_up);
					matches.setVisibility(View.GONE);
					container.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				currentMatches = 0;
				for(MatchViewHolder matchHolder : this.matchHolder){
					matchHolder.matchView.setVisibility(View.GONE);
				}
			}
			/**
			 * Reuses the pooled sub-row at currentMatches, or inflates and appends a new one. With
			 * 3 pooled and a 4-match group, 3 are reused and 1 is added; a 2-match group leaves
			 * the third hidden by clear.
			 */
			public MatchViewHolder getHolder(LayoutInflater inflater) {
				MatchViewHolder matchHolder;
				if(this.matchHolder.size() > currentMatches) {
					matchHolder = this.matchHolder.get(currentMatches);
					matchHolder.matchView.setVisibility(View.VISIBLE);
				}
				else {
					matchHolder = new MatchViewHolder(inflater.inflate(R.layout.fixture_item_match, null));
					this.matchHolder.add(matchHolder);
					matches.addView(matchHolder.matchView);
				}
				currentMatches++;
				return matchHolder;
			}
		}


		protected class MatchViewHolder {
			private AMTextView homeTeamText;
			private ImageView homeTeamFlag;
			private AMTextView awayTeamText;
			private ImageView awayTeamFlag;
			private AMTextView stadiumText;
			private AMTextView timeText;
			private View alarm;
			View matchView;

			public MatchViewHolder(View baseView){
				matchView = baseView;
				homeTeamText = (AMTextView) matchView.findViewById(R.id.home_team_text);
				homeTeamFlag = (ImageView) matchView.findViewById(R.id.home_team_flag);
				awayTeamText = (AMTextView) matchView.findViewById(R.id.away_team_text);
				awayTeamFlag = (ImageView) matchView.findViewById(R.id.away_team_flag);
				stadiumText = (AMTextView) matchView.findViewById(R.id.stadium_text);
				timeText = (AMTextView) matchView.findViewById(R.id.time_text);
				alarm = matchView.findViewById(R.id.alarm_image);
			}
		}
	}

	
	/**
	 * Collects a section's matches and records the pid of any match whose home or away id is 0;
	 * one such match hides the whole group.
	 */
	private class MatchGroup{
		private String name;
		private List<Match> matches;
		private Set<Integer> unavailableMatches;

		public MatchGroup(String name){
			this.name = name;
			matches = new ArrayList<Match>();
			unavailableMatches = new HashSet<Integer>();
		}
		
		public void add(Match match){
			matches.add(match);
			if(match.lid == 0 || match.vid == 0)
				unavailableMatches.add(match.pid);
		}
		
		public boolean isVisible(){
			return unavailableMatches.isEmpty();
		}
	}
	
	/**
	 * An error ends the pull and shows a toast; otherwise the matches reload, and onDataLoaded
	 * ends the pull when canRefresh is set.
	 */
	private class MatchListActualizator extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			RefreshListIntent refreshIntent = (RefreshListIntent) intent;
			if(refreshIntent.hasError()) {
				canRefresh = false;
				view.onRefreshComplete();
				Toast.makeText(getActivity(), R.string.fixture_match_not_actualized, Toast.LENGTH_SHORT).show();
			}else
				matchLoader.load();
		}
	}
	
	/**
	 * clicked is the open state of this listener's row. To open, it first collapses the other open
	 * row, if visible, by clicking that row's container; that runs the other row's closing branch,
	 * which resets currentSelectedPosition before this row sets it.
	 */
	private class MatchClickListener implements View.OnClickListener{
		private boolean clicked;
		private MatchGroupAdapter.MatchGroupViewHolder holder;

		public MatchClickListener(MatchGroupAdapter.MatchGroupViewHolder holder){
			super();
			clicked = false;
			this.holder = holder;
		}
		
		@Override
		public void onClick(View view) {
			int color = android.R.color.transparent;
			if(clicked) {
				holder.arrow.setImageResource(R.drawable.fixture_button_arrow_up);
				color = android.R.color.transparent;
				holder.matches.setVisibility(View.GONE);
				holder.separator.setVisibility(View.VISIBLE);
				// Clears the selection only when this row was the selected one, so a closing row
				// never clears another's.
				if(currentSelectedPosition == holder.currentPosition)
					currentSelectedPosition = -1;
			}else {
				if(currentSelectedPosition >= 0 && currentSelectedPosition != holder.currentPosition){
					View lastSelected = getChildAt(currentSelectedPosition);
					if(lastSelected != null){
						View clickView = lastSelected.findViewById(R.id.fixture_item_container);
						if(clickView != null)
							clickView.performClick();
					}
				}
				holder.arrow.setImageResource(R.drawable.fixture_button_arrow_down);
				color = R.color.fixture_match_background;
				holder.separator.setVisibility(View.INVISIBLE);
				expand(holder);
				currentSelectedPosition = holder.currentPosition;
			}
			// The row above has its separator shown on close and hidden on open, since an open row
			// hides the line above it; this reads clicked before it is toggled.
			View upperView = getChildAt(holder.currentPosition - 1);
			if(upperView != null){
				View separatorView = upperView.findViewById(R.id.fixture_item_separator);
				if(separatorView != null){
					if(clicked)
						separatorView.setVisibility(View.VISIBLE);
					else
						separatorView.setVisibility(View.INVISIBLE);
				}
			}
			holder.container.setBackgroundColor(getResources().getColor(color));
			// Toggled last because both branches and the separator update above depend on the old
			// state.
			clicked = !clicked;
		}
	}
}
