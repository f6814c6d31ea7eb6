/*
 * Loads data from a cached file. getData needs the file name under PARAM_FILE, opens that file
 * through CacheHelper with the stored context, and hands the stream to the response parser.
 */
package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api;

import android.content.Context;
import android.os.Bundle;

import java.io.InputStream;
import java.io.Serializable;

import ws.cactus.alarmamundial.exceptions.FileNotExpecifiedException;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.DataAccessStrategy;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response.ResponseParser;
import ws.cactus.alarmamundial.utils.CacheHelper;

public class FileDataAccessStrategy<D extends Serializable> implements
		DataAccessStrategy<D>
{
	public final static String PARAM_FILE = "fileName";

	private ResponseParser<D> responseParser;

	private Context context;

	public FileDataAccessStrategy(Context context,
			ResponseParser<D> responseParser)
	{
		this.responseParser = responseParser;
		this.context = context;
	}

	@Override
	public D getData(Bundle params)
	{
		// A missing key fails with FileNotExpecifiedException. A key that is present but mapped to
		// null passes this check and reaches CacheHelper as a null name.
		if (!params.containsKey(PARAM_FILE))
		{
			throw new FileNotExpecifiedException();
		}

		String fileName = params.getString(PARAM_FILE);

		// A new CacheHelper is made on every call, so no cache state is kept between loads.
		CacheHelper cacheHelper = new CacheHelper(context);
		InputStream content = cacheHelper.get(fileName);

		return responseParser.parse(content);
	}
}
