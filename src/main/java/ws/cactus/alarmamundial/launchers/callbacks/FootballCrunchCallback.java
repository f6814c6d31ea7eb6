/*
 * Every FootballCrunchLoader this callback creates shares one CallbackExceptionWrapper. The loader
 * records a failure there on its background thread, and onLoadFinished checks the wrapper when
 * results are delivered to decide between the failure and success listener calls.
 */
package ws.cactus.alarmamundial.launchers.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.Serializable;

import ws.cactus.alarmamundial.launchers.callbacks.loaders.FootballCrunchLoader;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.DataAccessStrategy;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;

/**
 * 
 * Generic loader callback for the FootballCrunchLoader. It forwards the loaded
 * data, or the exception thrown while loading, to the listener.
 * 
 * @param <D> generic type of expected object
 */
public class FootballCrunchCallback<D extends Serializable>
		implements LoaderManager.LoaderCallbacks<D>
{
	private Context context;
	private OnDataLoadListener<D> listener;
	private DataAccessStrategy<D> dataAccessStrategy;

	/**
	 * One wrapper is created per callback and handed to each loader it builds, so an exception
	 * recorded in the background is visible here on delivery.
	 */
	private CallbackExceptionWrapper callbackExceptionWrapper;

	public FootballCrunchCallback(Context context,
			OnDataLoadListener<D> listener,
			DataAccessStrategy<D> dataAccessStrategy)
	{
		this.context = context;
		this.listener = listener;

		this.dataAccessStrategy = dataAccessStrategy;

		this.callbackExceptionWrapper = new CallbackExceptionWrapper();
	}

	@Override
	public FootballCrunchLoader<D> onCreateLoader(int id, Bundle args)
	{
		return new FootballCrunchLoader<>(context, args,
				callbackExceptionWrapper, dataAccessStrategy);
	}

	@Override
	public void onLoadFinished(Loader<D> loader, D data)
	{
		if (callbackExceptionWrapper.hasExceptionBeenThrown())
		{
			Exception e = callbackExceptionWrapper.getException();
			callbackExceptionWrapper.clean();
			listener.onDataLoadFailure(loader.getId(), e);
		}
		else
		{
			// On success, data can still be null if the strategy returned null, and it is passed
			// on unchanged.
			listener.onDataLoaded(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<D> loader)
	{
		// No earlier result is held here, so a reset has nothing to release.
		return;
	}
}
