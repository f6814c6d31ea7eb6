package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;

import ws.cactus.alarmamundial.exceptions.APIDataRetrievalException;
import ws.cactus.alarmamundial.exceptions.ServerException;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.DataAccessStrategy;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.request.RequestBuilder;
import ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response.ResponseParser;
import ws.cactus.alarmamundial.utils.ServiceLocator;

public class APIDataAccessStrategy<D extends Serializable> implements
		DataAccessStrategy<D>
{
	private static final String TAG = "API Data Access Strategy";
	private RequestBuilder requestBuilder;
	private ResponseParser<D> responseParser;

	public final static String PARAM_RETRIES = "retries";
	/**
	 * With MAX_RETRIES at 1, an IOException allows two attempts: the first with no counter, read
	 * as 0, then one retry at 1.
	 */
	public final static int MAX_RETRIES = 1;

	public APIDataAccessStrategy(RequestBuilder requestBuilder,
			ResponseParser<D> responseParser)
	{
		this.requestBuilder = requestBuilder;
		this.responseParser = responseParser;
	}

	@Override
	public D getData(Bundle params)
	{
		D result;
		try
		{
			Log.i(TAG, "Accessing the API to retrieve the data.");

			// The key is absent on the first attempt.
			if (params.containsKey(PARAM_RETRIES))
			{
				Log.i(TAG, "Retry Nro " + params.getInt(PARAM_RETRIES));
			}

			HttpUriRequest request = requestBuilder.getRequest(params);
			HttpResponse response = ServiceLocator.get().getHttpClient()
					.execute(request);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			// Only status 200 is accepted; any other code, including other 2xx codes, throws
			// ServerException.
			if (statusCode != HttpStatus.SC_OK)
			{
				// The unread body is consumed, so its connection goes back to the client.
				if (response.getEntity() != null)
				{
					response.getEntity().consumeContent();
				}
				throw new ServerException(statusLine);
			}

			InputStream content = response.getEntity().getContent();
			result = responseParser.parse(content);
		}
		catch (IOException e)
		{
			// getInt returns 0 when the key is missing. The counter is written into the caller's
			// bundle and taken out again once the retry has ended, so the next load retries too.
			int retry = params.getInt(PARAM_RETRIES);
			if (retry == MAX_RETRIES)
			{
				throw new APIDataRetrievalException(e);
			}

			Log.e(TAG, "An exception has ocurred while loading from API.", e);
			// if there was an io error, and we still have retries available
			// lets try again just once
			params.putInt(PARAM_RETRIES, retry + 1);
			// The retry reuses the same bundle and request builder, so the request is rebuilt from
			// params.
			try
			{
				result = this.getData(params);
			}
			finally
			{
				params.remove(PARAM_RETRIES);
			}
		}

		return result;
	}
}
