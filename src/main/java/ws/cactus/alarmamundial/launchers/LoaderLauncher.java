/*
 * Starts and tears down one support-library loader under a fixed id for one activity. load wraps
 * the listener and a data-access strategy in a FootballCrunchCallback and then restarts the
 * loader. destroy removes the loader and drops the activity, and any load after that throws
 * LoaderDestroyedException. Subclasses supply the arguments bundle and the strategy.
 */
package ws.cactus.alarmamundial.launchers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import java.io.Serializable;

import ws.cactus.alarmamundial.exceptions.LoaderDestroyedException;
import ws.cactus.alarmamundial.launchers.callbacks.FootballCrunchCallback;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.DataAccessStrategy;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;

public abstract class LoaderLauncher<D extends Serializable>
{
	private int id;
	private FragmentActivity activity;
	private OnDataLoadListener<D> listener;

	public LoaderLauncher(int id, FragmentActivity activity,
			OnDataLoadListener<D> listener)
	{
		this.id = id;
		this.activity = activity;

		this.listener = listener;
	}

	protected void load(Bundle args, DataAccessStrategy<D> dataAccessStrategy)
			throws LoaderDestroyedException
	{
		// A null activity means destroy has already run.
		if (null == activity)
		{
			throw new LoaderDestroyedException(id);
		}

		LoaderManager.LoaderCallbacks<D> callback = new FootballCrunchCallback<D>(activity,
				listener, dataAccessStrategy);

		/*
		 * The loader is destroyed first so a fresh one is created instead of
		 * reusing previously loaded data.
		 */
		LoaderManager loaderManager = activity.getSupportLoaderManager();
		loaderManager.destroyLoader(id);
		// forceLoad is needed because FootballCrunchLoader does not start itself in
		// onStartLoading, so initLoader alone would never run loadInBackground.
		loaderManager.initLoader(id, args, callback).forceLoad();
	}

	public void destroy()
	{
		if (null != activity)
		{
			LoaderManager loaderManager = activity.getSupportLoaderManager();
			loaderManager.destroyLoader(id);

			// Clearing the activity lets destroy run more than once safely and makes later load
			// calls fail.
			activity = null;
		}
	}

	public FragmentActivity getActivity()
	{
		return activity;
	}
}
