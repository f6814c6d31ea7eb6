/*
 * Stores streams as files in the app cache directory through an UnlimitedDiscCache, keyed by
 * string. put copies a stream into the key's file, and get opens that file or returns null when it
 * is absent. Failures in either direction surface as FileNotExpecifiedException.
 */
package ws.cactus.alarmamundial.utils;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import ws.cactus.alarmamundial.exceptions.FileNotExpecifiedException;

public class CacheHelper {
	
	private static final String TAG = "Football Crunch Cache";
	private static final int BUFFER_SIZE = 8192;
	
	private UnlimitedDiscCache discCache;

	public CacheHelper(Context context) {
		// The directory is created if needed before the disc cache is built on it.
		File cacheDir = StorageUtils.getCacheDirectory(context);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		discCache = new UnlimitedDiscCache(cacheDir);
	}
	
	public boolean contains(String key) {
		return discCache.get(key).exists();
	}
	
	/**
	 * Returns null when the key has no file; the caller owns and must close the returned stream.
	 */
	public InputStream get(String key) {
		FileInputStream fis = null;
		try {
			File file = discCache.get(key);
			if (file.exists()) {
				fis = new FileInputStream(file);
			}
		} catch (Exception e) {
			IoUtils.closeSilently(fis);
			throw new FileNotExpecifiedException();
		}
		return fis;
	}
	
	/**
	 * The old file is deleted before writing. Both the output and the caller's input stream are
	 * closed in every case, so the caller must not reuse the stream.
	 */
	public void put(String key, InputStream stream) {
		Log.i(TAG, "Saving key " + key);
		FileOutputStream out = null;
		try {
			remove(key);
			File file = discCache.get(key);
			out = new FileOutputStream(file);
			
			byte[] buffer = new byte[1024];
			int count;
			while (true) {
				count = stream.read(buffer);
				if (count == -1) {
					break;
				}
				out.write(buffer, 0, count);
			}
			
			discCache.put(key, file);
		} catch (Exception e) {
			throw new FileNotExpecifiedException();
		} finally {
			IoUtils.closeSilently(out);
			IoUtils.closeSilently(stream);
		}
	}
	
	public void remove(String key) {
		File file = discCache.get(key);
		file.delete();
		discCache.put(key, null);
	}
	
	public File getFile(String key) {
		return discCache.get(key);
	}

}
