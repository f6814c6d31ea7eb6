package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.request;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Generic class used to build requests to some api.
 * 
 */
public abstract class RequestBuilder {
	private static final String TAG = "Request Builder";

	/**
	 * Builds a new request for the api, with the given parameters, using http
	 * GET.
	 * 
	 * @param parameters
	 *            containing all the parameters needed for the request
	 * @return new http GET request with the given parameters
	 */
	public HttpUriRequest getRequest(Bundle parameters) {
		// Starts with "?" only when there are parameters, so an empty bundle requests the bare api
		// url.
		StringBuilder parametersBuilder = new StringBuilder(
				parameters.isEmpty() ? "" : "?");
		for (String key : parameters.keySet()) {
			// Values are written using their string form, URL-encoded, and every pair ends with "&",
			// including the last; a=1, b=2 gives "?a=1&b=2&".
			parametersBuilder.append(Uri.encode(key) + "="
					+ Uri.encode(String.valueOf(parameters.get(key))) + "&");
		}
		String url = getApiUrl() + parametersBuilder.toString();
		Log.i(TAG, "Loading url " + url);
		return new HttpGet(url);
	}

	/**
	 * Abstract method intended to return the url of the api as a string.
	 * 
	 * @return string with the url of the api.
	 */
	public abstract String getApiUrl();
}
