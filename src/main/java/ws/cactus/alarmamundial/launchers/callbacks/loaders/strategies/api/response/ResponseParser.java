package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response;

import android.util.Log;

import com.fasterxml.jackson.databind.JavaType;

import java.io.InputStream;

import ws.cactus.alarmamundial.exceptions.ParseException;
import ws.cactus.alarmamundial.utils.ServiceLocator;

/**
 * Generic class used to parse a response from the api.
 * 
 * 
 */
public abstract class ResponseParser<D> {
	private static final String TAG = "Response Parser";

	/**
	 * Parses a response and returns the parsed object.
	 * 
	 * @param response
	 *            from the api to be parsed
	 * @return parsed object
	 * @throws ParseException
	 *             if the response can't be parsed
	 */
	public D parse(InputStream response) {
		try {
			Log.i(TAG, "Parsing response");
			// The type is not checked. If getJavaType does not describe D, the error only shows up
			// later, where the result is used.
			return ServiceLocator.get().getJsonObjectMapper()
					.readValue(response, getJavaType());
		} catch (Exception e) {
			// Any failure while reading or mapping is wrapped in ParseException, so callers handle
			// a single exception type.
			throw new ParseException(e);
		}
	}

	/**
	 * returns the java type to be used by the object mapper to cast the json.
	 * 
	 * @return about the object implementation this should be a single object or
	 *         a list.
	 */
	abstract protected JavaType getJavaType();
}
