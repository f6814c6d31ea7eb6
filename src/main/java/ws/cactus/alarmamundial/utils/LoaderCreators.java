/*
 * Factory methods that build the app's data loader launchers. Each one puts the name of the file
 * to load under the "fileName" key of a Bundle and passes it with its own loader id (1 to 4) and
 * the model class to build. Teams use the list launcher and yield an ArrayList; matches, stats and
 * photos use the single-model launcher.
 */
package ws.cactus.alarmamundial.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import ws.cactus.alarmamundial.R;
import ws.cactus.alarmamundial.launchers.ModelListLoaderLauncher;
import ws.cactus.alarmamundial.launchers.ModelLoaderLauncher;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;
import ws.cactus.alarmamundial.models.MatchList;
import ws.cactus.alarmamundial.models.PhotoList;
import ws.cactus.alarmamundial.models.Stats;
import ws.cactus.alarmamundial.models.Team;

public class LoaderCreators {
	
	private static int TEAM_LOADER = 1;
	private static int MATCH_LIST_LOADER = 2;
	private static int STATS_LOADER = 3;
	private static int PHOTO_LIST_LOADER = 4;
	
	/**
	 * Same value as the file name that createMatchListLoader passes.
	 */
	public static final String MATCH_FILE = "partidos";
	
	public static ModelListLoaderLauncher<Team> createTeamsLoader(FragmentActivity activity, OnDataLoadListener<ArrayList<Team>> listener) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", "equipos");
		return new ModelListLoaderLauncher<Team>(TEAM_LOADER, activity, listener, Team.class, bundle);
	}
	
	public static ModelLoaderLauncher<MatchList> createMatchListLoader(FragmentActivity activity, OnDataLoadListener<MatchList> listener) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", "partidos");
		return new ModelLoaderLauncher<MatchList>(MATCH_LIST_LOADER, activity, listener, MatchList.class, bundle);
	}
	
	public static ModelLoaderLauncher<Stats> createStatsLoader(FragmentActivity activity, OnDataLoadListener<Stats> listener) {
		Bundle bundle = new Bundle();
		bundle.putString("fileName", "tablas");
		return new ModelLoaderLauncher<Stats>(STATS_LOADER, activity, listener, Stats.class, bundle);
	}
	
	public static ModelLoaderLauncher<PhotoList> createPhotoListLoader(FragmentActivity activity, OnDataLoadListener<PhotoList> listener) {
		Bundle bundle = new Bundle();
		// The photo file name carries the current_language string resource as a suffix, so each
		// locale selects its own file.
		String currentLanguage = activity.getResources().getString(R.string.current_language);
		bundle.putString("fileName", "imagenes." + currentLanguage);
		return new ModelLoaderLauncher<PhotoList>(PHOTO_LIST_LOADER, activity, listener, PhotoList.class, bundle);
	}

}
