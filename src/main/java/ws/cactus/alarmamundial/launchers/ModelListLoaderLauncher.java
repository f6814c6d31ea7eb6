/*
 * Launcher that reads a list of models of one class from a cached file. load passes the stored
 * bundle, which must name the file under FileDataAccessStrategy.PARAM_FILE, to a file strategy
 * that parses with ModelListResponseParser.
 */
package ws.cactus.alarmamundial.launchers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.FileDataAccessStrategy;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response.ModelListResponseParser;
import ws.cactus.alarmamundial.launchers.interfaces.OnDataLoadListener;

public class ModelListLoaderLauncher<D> extends
		LoaderLauncher<ArrayList<D>>
{
	protected Class<D> clazz;
	private Bundle bundle;

	public ModelListLoaderLauncher(int id, FragmentActivity activity,
			OnDataLoadListener<ArrayList<D>> listener, Class<D> clazz,
			Bundle bundle)
	{
		super(id, activity, listener);

		this.clazz = clazz;
		this.bundle = bundle;
	}

	public void load()
	{
		// After destroy, getActivity is null. The strategy is still built, but the base load
		// throws before it is used.
		super.load(bundle, new FileDataAccessStrategy<>(getActivity(),
				new ModelListResponseParser<>(clazz)));
	}
}
