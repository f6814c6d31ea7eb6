/*
 * Runs a data-access strategy against the bundle the loader was created with. An exception does
 * not escape the background thread: it is stored in the shared wrapper and null is returned, which
 * leaves the callback to report the failure.
 */
package ws.cactus.alarmamundial.launchers.callbacks.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import java.io.Serializable;

import ws.cactus.alarmamundial.launchers.callbacks.CallbackExceptionWrapper;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.DataAccessStrategy;

public class FootballCrunchLoader<D extends Serializable> extends
		AsyncTaskLoader<D>
{
	private Bundle bundle;
	private CallbackExceptionWrapper callbackExceptionWrapper;

	private DataAccessStrategy<D> dataAccessStrategy;

	public FootballCrunchLoader(Context context, Bundle bundle,
			CallbackExceptionWrapper callbackExceptionWrapper,
			DataAccessStrategy<D> dataStrategy)
	{
		super(context);
		this.bundle = bundle;
		this.callbackExceptionWrapper = callbackExceptionWrapper;

		this.dataAccessStrategy = dataStrategy;
	}

	@Override
	public D loadInBackground()
	{
		D object = null;

		try
		{
			object = dataAccessStrategy.getData(bundle);
		}
		catch (Exception e)
		{
			// Any Exception is caught here, unchecked ones from the strategy included, but Errors
			// are not.
			this.callbackExceptionWrapper.setException(e);
		}

		return object;
	}
}
