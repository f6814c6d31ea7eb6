/*
 * Shows group standings in a pull-to-refresh list. Teams are loaded first and indexed by id, and
 * only after that does the stats load run, so each row can look up its team's name and flag. Each
 * stats result replaces the adapter's contents with one MatchGroup per group entry. A pull sends
 * an update broadcast; the StatsActualizator receiver, registered only between onStart and onStop,
 * either reports failure or reloads stats, and canRefresh tells the load callbacks to end the pull
 * indicator. Group rows expand and collapse on tap, and currentSelectedPosition records the last
 * opened row so opening another collapses it and rebinding restores it.
 */
package ws.cactus.alarmamundial.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.intent.RefreshListIntent;
import ws.cactus.alarmamundial.intent.StatsUpdateIntent;
import ws.cactus.alarmamundial.launchers.ModelListLoaderLauncher;
import ws.cactus.alarmamundial.launchers.ModelLoaderLauncher;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;
import ws.cactus.alarmamundial.models.MatchStats;
import ws.cactus.alarmamundial.models.Stats;
import ws.cactus.alarmamundial.models.Team;
import ws.cactus.alarmamundial.utils.LoaderCreators;
import ws.cactus.alarmamundial.views.AMTextView;

public class StatsFragment extends TrackeableFragment {

	/**
	 * Length in milliseconds of the height animation run by expand.
	 */
	private static final long ANIMATION_DURATION = 500;

	private ModelLoaderLauncher<Stats> statsLoader;
	private ModelListLoaderLauncher<Team> teamsLoader;

	private ProgressBar progress;

	private MatchGroupAdapter matches;

	/**
	 * Filled by the teams load; getView looks up each standings row's team here by MatchStats.eid.
	 */
	private Map<Integer, Team> teamsById = new HashMap<Integer, Team>();

	private PullToRefreshListView view;
	private LocalBroadcastManager manager;
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Set when a pull starts so that the next stats load, or a failure, ends the pull indicator;
	 * cleared as soon as it does.
	 */
	private boolean canRefresh;
	/**
	 * Adapter position of the open group row, or -1 when none is recorded as open.
	 */
	private int currentSelectedPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View baseView = inflater
				.inflate(R.layout.fixture_fragment, container, false);
		view = (PullToRefreshListView) baseView.findViewById(R.id.fixture_list);
		progress = (ProgressBar) baseView.findViewById(R.id.fixture_progress);
		// The list stays hidden behind the progress bar until showList runs after the first stats
		// load succeeds or fails.
		view.getRefreshableView().setVisibility(View.INVISIBLE);
		view.getRefreshableView().setSelector(android.R.color.transparent);
		return baseView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		manager = LocalBroadcastManager.getInstance(getActivity());

		// Destroys any loaders from an earlier call before new ones replace the fields.
		destroyLoaders();

		statsLoader = LoaderCreators.createStatsLoader(getActivity(),
				new OnDataLoadListener<Stats>() {

					@Override
					public void onDataLoaded(Stats data) {
						// Each result replaces every group; the title is the localized group
						// label, a space and the map key.
						matches.clear();
						String groupPrefix = getResources().getString(
								R.string.group)
								+ " ";
						for (Map.Entry<String, List<MatchStats>> entry : data.grupos
								.entrySet())
							matches.add(new MatchGroup(groupPrefix + entry
									.getKey(), entry.getValue()));
						showList();
						// Only a pull sets canRefresh, so the initial load does not touch the pull
						// indicator.
						if (canRefresh) {
							canRefresh = false;
							view.onRefreshComplete();
						}
					}

					@Override
					public void onDataLoadFailure(int id, Exception exception) {
						Log.e("StatsFragment", "error on loading", exception);
						// Ends a running pull and the first load's progress bar, and tells the user.
						canRefresh = false;
						view.onRefreshComplete();
						showList();
						Toast.makeText(getActivity(),
								R.string.fixture_match_not_actualized,
								Toast.LENGTH_SHORT).show();
					}

				});

		teamsLoader = LoaderCreators.createTeamsLoader(getActivity(),
				new OnDataLoadListener<ArrayList<Team>>() {

					@Override
					public void onDataLoaded(ArrayList<Team> data) {
						// Names are upper-cased with Locale.US once here, so each row shows them
						// the same way whatever the device locale.
						teamsById.clear();
						for (Team team : data) {
							team.nombre = team.nombre.toUpperCase(Locale.US);
							teamsById.put(team.id, team);
						}
						// Stats load only after teams are indexed; if the teams load fails, only a
						// log entry is written and the progress bar stays.
						statsLoader.load();
					}

					@Override
					public void onDataLoadFailure(int id, Exception exception) {
						Log.e("StatsFragment", "error on loading", exception);
					}

				});

		teamsLoader.load();

		matches = new MatchGroupAdapter(getActivity());
		view.getRefreshableView().setAdapter(matches);
		// A pull asks for a fresh update and marks canRefresh so the resulting load or failure
		// ends the indicator.
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				actualize();
				canRefresh = true;
			}
		});
	}

	private void showList() {
		progress.setVisibility(View.GONE);
		view.getRefreshableView().setVisibility(View.VISIBLE);
	}

	/**
	 * Maps an adapter position to its on-screen child, or null when that row is not visible or the
	 * list does not exist. Example: first visible position 5 with 1 header gives firstPosition 4,
	 * so position 6 maps to child index 2.
	 */
	private View getChildAt(int position) {
		View view = null;
		if (this.view != null) {
			ListView listView = this.view.getRefreshableView();
			int firstPosition = listView.getFirstVisiblePosition()
					- listView.getHeaderViewsCount(); // This is the same as
														// child #0
			int wantedChild = position - firstPosition;
			if (wantedChild >= 0 && wantedChild < listView.getChildCount()) {
				view = listView.getChildAt(wantedChild);
			}
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyLoaders();
	}

	private void destroyLoaders() {
		if (teamsLoader != null) {
			teamsLoader.destroy();
			teamsLoader = null;
		}

		if (statsLoader != null) {
			statsLoader.destroy();
			statsLoader = null;
		}
	}

	@Override
	public void onStart() {
		// The receiver lives only between onStart and onStop and matches the action "Refresh" with
		// the Stats simple name as category.
		broadcastReceiver = new StatsActualizator();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Refresh");
		intentFilter.addCategory(Stats.class.getSimpleName());
		manager.registerReceiver(broadcastReceiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		// Ends any running pull so it is not left spinning after the fragment stops.
		view.onRefreshComplete();
		canRefresh = false;
		manager.unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;
		super.onStop();
	}

	/**
	 * Sends a StatsUpdateIntent with "UpdateOnce" over the local broadcast manager; the fragment
	 * reacts only when a matching "Refresh" broadcast arrives at StatsActualizator.
	 */
	public void actualize() {
		Intent startCacheUpdateIntent = new StatsUpdateIntent(getActivity(),
				"UpdateOnce");
		manager.sendBroadcast(startCacheUpdateIntent);
	}

	/**
	 * One adapter item: a group title and that group's standings list.
	 */
	private class MatchGroup {

		private String name;
		private List<MatchStats> matches;

		public MatchGroup(String name, List<MatchStats> matches) {
			this.name = name;
			this.matches = matches;
		}

	}

	private class StatsActualizator extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			// Any intent matching the filter is treated as a RefreshListIntent.
			RefreshListIntent intent = (RefreshListIntent) receivedIntent;
			if (intent.hasError()) {
				canRefresh = false;
				view.onRefreshComplete();
				Toast.makeText(getActivity(),
						R.string.fixture_match_not_actualized,
						Toast.LENGTH_SHORT).show();
			} else {
				// On success the stats are reloaded, and onDataLoaded ends the pull if canRefresh
				// is set.
				statsLoader.load();
			}
		}

	}

	/**
	 * One listener per group view holder; clicked says whether that row is currently expanded and
	 * flips at the end of every click.
	 */
	private class MatchClickListener implements View.OnClickListener {

		private boolean clicked = false;
		private MatchGroupAdapter.MatchGroupViewHolder holder;

		public MatchClickListener(MatchGroupAdapter.MatchGroupViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View clickedView) {
			int color;
			if (clicked) {
				holder.arrow.setImageResource(R.drawable.fixture_button_arrow_up);
				color = android.R.color.transparent;
				holder.matches.setVisibility(View.GONE);
				holder.separator.setVisibility(View.VISIBLE);

				// Leaves the selection alone when it points at a different row.
				if (currentSelectedPosition == holder.currentPosition) {
					currentSelectedPosition = -1;
				}
			} else {
				holder.arrow.setImageResource(R.drawable.fixture_button_arrow_down);
				color = R.color.fixture_match_background;
				expand(holder);
				// Collapses the previously open row by simulating a tap on it, which runs that
				// row's listener; if that row is off screen nothing is collapsed here, and clear
				// resets it when its view is rebound.
				if (currentSelectedPosition >= 0
						&& currentSelectedPosition != holder.currentPosition) {
					View lastSelected = getChildAt(currentSelectedPosition);
					if (lastSelected != null) {
						View clickView = lastSelected
								.findViewById(R.id.fixture_item_container);
						if (clickView != null)
							clickView.performClick();
					}
				}
				holder.separator.setVisibility(View.INVISIBLE);
				currentSelectedPosition = holder.currentPosition;
			}

			// The row above hides its separator while this row is open and shows it again on
			// close, matching what getView does for the row above the selection.
			View upperView = getChildAt(holder.currentPosition - 1);
			if (upperView != null) {
				View separatorView = upperView
						.findViewById(R.id.fixture_item_separator);
				if (separatorView != null) {
					if (clicked) {
						separatorView.setVisibility(View.VISIBLE);
					} else {
						separatorView.setVisibility(View.INVISIBLE);
					}
				}
			}

			holder.container.setBackgroundColor(getResources().getColor(color));

			// The flip comes last, so every branch above reads the state from before this click.
			clicked = !clicked;
		}

	}

	/**
	 * Measures the hidden table at its parent's width with unbounded height to get its full
	 * height, then grows the layout height from 0 to that over ANIMATION_DURATION. Example: a
	 * target of 300 px gives 150 px at interpolated time 0.5; at time 1 the height becomes
	 * WRAP_CONTENT so later content changes still fit.
	 */
	public void expand(final MatchGroupAdapter.MatchGroupViewHolder holder) {
		final View matchesView = holder.matches;
		matchesView.measure(View.MeasureSpec.makeMeasureSpec(
				((View) matchesView.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = matchesView.getMeasuredHeight();

		// Height must be zero before the view becomes visible, or the full table would show for a
		// frame before the animation starts.
		matchesView.getLayoutParams().height = 0;
		matchesView.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				matchesView.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				matchesView.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the animation framework the view's bounds change on each frame.
				return true;
			}
		};

		animation.setDuration(ANIMATION_DURATION);
		matchesView.startAnimation(animation);
	}

	public class MatchGroupAdapter extends ArrayAdapter<MatchGroup> {

		public MatchGroupAdapter(FragmentActivity context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MatchGroupViewHolder holder;
			LayoutInflater inflater = getLayoutInflater(null);
			// A fresh row is inflated unless the recycled view's tag holds a MatchGroupViewHolder.
			if (convertView == null
					|| !(convertView.getTag() instanceof MatchGroupViewHolder)) {
				convertView = inflater.inflate(R.layout.stats_item, null);
				holder = new MatchGroupViewHolder(convertView);
				// The header row goes first in the table; team rows and separators are appended
				// after it.
				holder.matches.addView(inflater.inflate(
						R.layout.stats_item_header, null));
			} else {
				holder = (MatchGroupViewHolder) convertView.getTag();
				holder.clear();
			}

			holder.currentPosition = position;
			MatchGroup group = getItem(position);
			holder.name.setText(group.name);
			// size counts down so only the final team passes isLast true and gets no trailing
			// separator: with 4 teams the flags are false, false, false, true.
			int size = group.matches.size();
			for (MatchStats stats : group.matches) {
				MatchStatsViewHolder teamHolder = holder.getHolder(inflater,
						--size <= 0);
				Team team = teamsById.get(stats.eid);
				
				teamHolder.teamName.setText(team.nombre);
				teamHolder.points.setText(getString(stats.puntos, false));
				teamHolder.totalMatches.setText(getString(stats.pj, false));
				teamHolder.gAgainst.setText(getString(stats.gc, false));
				teamHolder.gFor.setText(getString(stats.gf, false));
				// Goal difference is signed: 3 for and 5 against shows "-2", 5 and 3 shows "+2",
				// equal goals show "+0".
				teamHolder.gDifference.setText(getString(stats.gf - stats.gc, true));
				teamHolder.wins.setText(getString(stats.pg, false));
				teamHolder.draws.setText(getString(stats.pe, false));
				teamHolder.loses.setText(getString(stats.pp, false));

				drawFlag(team, teamHolder.teamFlag);
			}

			// The row just above the open one hides its separator, as MatchClickListener does for
			// the upper neighbour.
			if (position == currentSelectedPosition - 1) {
				holder.separator.setVisibility(View.INVISIBLE);
			} else if (currentSelectedPosition == position) {
				// clear left this row collapsed with clicked false, so the simulated tap expands
				// it again; since the selection equals this position, no other row is collapsed.
				holder.container.performClick();
				holder.separator.setVisibility(View.INVISIBLE);
			} else {
				holder.separator.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private void drawFlag(Team team, ImageView flagView) {
			int flag = team.getFlagResource();
			// A transparent image replaces any flag left from the team a reused row showed before.
			if (flag == Team.NO_FLAG) {
				flagView.setImageResource(android.R.color.transparent);
			} else {
				flagView.setImageResource(flag);
			}
		}

		/**
		 * With showSign, zero and positive values get a leading "+".
		 */
		private String getString(int numberToString, boolean showSign) {
			String toReturn = Integer.toString(numberToString);
			if (showSign) {
				// A negative number already carries its sign.
				toReturn = (numberToString < 0 ? "" : "+") + toReturn;
			}
			
			return toReturn;
		}

		/**
		 * Keeps team rows and separators inflated across rebinds; currentMatches counts how many
		 * rows are in use for the group being bound.
		 */
		protected class MatchGroupViewHolder {

			View container;
			AMTextView name;
			TableLayout matches;
			int currentPosition;
			ImageView arrow;
			View separator;
			MatchClickListener clickListener;

			List<MatchStatsViewHolder> matchHolder;
			List<View> separators;
			int currentMatches;

			public MatchGroupViewHolder(View baseView) {
				container = baseView
						.findViewById(R.id.fixture_item_container);
				name = (AMTextView) baseView
						.findViewById(R.id.fixture_item_text);
				matches = (TableLayout) baseView
						.findViewById(R.id.fixture_item_matches);
				arrow = (ImageView) baseView
						.findViewById(R.id.fixture_item_arrow);
				separator = baseView
						.findViewById(R.id.fixture_item_separator);
				clickListener = new MatchClickListener(this);
				container.setOnClickListener(clickListener);

				matchHolder = new ArrayList<MatchStatsViewHolder>();
				separators = new ArrayList<View>();
				currentMatches = 0;
			}

			/**
			 * Hides rather than removes, so getHolder can show these views again. A row that was
			 * open goes back to collapsed; getView expands it again when it is the selected one.
			 */
			public void clear() {
				if (clickListener.clicked) {
					clickListener.clicked = false;
					arrow.setImageResource(R.drawable.fixture_button_arrow_up);
					matches.setVisibility(View.GONE);
					container.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				currentMatches = 0;
				for (View separator : separators) {
					separator.setVisibility(View.GONE);
				}
				for (MatchStatsViewHolder holder : matchHolder) {
					holder.baseView.setVisibility(View.GONE);
				}
			}

			public MatchStatsViewHolder getHolder(LayoutInflater inflater,
					boolean isLast) {
				MatchStatsViewHolder holder;
				// Reuses an existing row when one is free, otherwise inflates and appends one. A
				// separator follows each non-last row; a reused row that was last before gets one.
				if (matchHolder.size() > currentMatches) {
					holder = matchHolder.get(currentMatches);
					holder.baseView.setVisibility(View.VISIBLE);
					if (!isLast) {
						// Separators line up index for index with the rows that have one, so a
						// count equal to currentMatches means this row has none yet and one is
						// inserted right after it.
						if (separators.size() == currentMatches) {
							View separator = inflater.inflate(
									R.layout.stats_item_separator, null);
							separators.add(separator);
							matches.addView(separator, matches.indexOfChild(holder.baseView) + 1);
						}
						separators.get(currentMatches).setVisibility(
								View.VISIBLE);
					}
				} else {
					holder = new MatchStatsViewHolder(inflater.inflate(
							R.layout.stats_item_team, null));
					matchHolder.add(holder);
					matches.addView(holder.baseView);
					if (!isLast) {
						View separator = inflater.inflate(
								R.layout.stats_item_separator, null);
						separators.add(separator);
						matches.addView(separator);
					}

				}
				// The next call uses the following row slot.
				++currentMatches;

				return holder;
			}

		}

		/**
		 * Views of one team's standings row in the group table.
		 */
		private class MatchStatsViewHolder {

			TableRow baseView;
			AMTextView teamName;
			ImageView teamFlag;
			AMTextView points;
			AMTextView totalMatches;
			AMTextView gAgainst;
			AMTextView gFor;
			AMTextView gDifference;
			AMTextView wins;
			AMTextView draws;
			AMTextView loses;

			public MatchStatsViewHolder(View baseView) {
				this.baseView = (TableRow) baseView;
				teamName = (AMTextView) baseView
						.findViewById(R.id.team_text);
				teamFlag = (ImageView) baseView
						.findViewById(R.id.team_flag);
				points = (AMTextView) baseView
						.findViewById(R.id.points);
				totalMatches = (AMTextView) baseView
						.findViewById(R.id.matches_played);
				gAgainst = (AMTextView) baseView
						.findViewById(R.id.goal_against);
				gFor = (AMTextView) baseView
						.findViewById(R.id.goal_favorites);
				gDifference = (AMTextView) baseView
						.findViewById(R.id.goal_diference);
				wins = (AMTextView) baseView.findViewById(R.id.wins);
				draws = (AMTextView) baseView
						.findViewById(R.id.draws);
				loses = (AMTextView) baseView.findViewById(R.id.loses);
			}

		}
	}
}
