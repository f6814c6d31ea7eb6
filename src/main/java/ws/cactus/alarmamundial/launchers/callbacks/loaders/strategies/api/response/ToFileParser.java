/*
 * Replaces JSON parsing with storage: the raw response stream goes into CacheHelper under
 * fileName, and true comes back on success.
 */
package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JavaType;

import java.io.InputStream;

import ws.cactus.alarmamundial.exceptions.ParseException;
import ws.cactus.alarmamundial.utils.CacheHelper;

public class ToFileParser extends ResponseParser<Boolean>{
	private static final String TAG = "Response Parser";
	
	private String fileName;
	private Context context;
	
	
	public ToFileParser(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	/**
	 * Any failure while storing, including one from the CacheHelper constructor, is rethrown as
	 * ParseException, the same as a JSON error in the base parser.
	 */
	@Override
	public Boolean parse(InputStream response) {
		try {
			Log.i(TAG, "Parsing response, fileName: " + fileName);
			CacheHelper cacheHelper = new CacheHelper(context);
			cacheHelper.put(fileName, response);
			return true;
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

	/**
	 * This parse never calls getJavaType, so the null is not passed to the object mapper.
	 */
	@Override
	protected JavaType getJavaType() {
		return null;
	}
}
