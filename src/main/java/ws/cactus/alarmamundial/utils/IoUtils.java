package ws.cactus.alarmamundial.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * The DisplayMetrics density bucket that the screen's density falls in: a density up to
	 * DENSITY_LOW gives DENSITY_LOW, up to DENSITY_MEDIUM gives DENSITY_MEDIUM, and so on.
	 */
	public static int getDpiClassification(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		int[] buckets = {DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM,
				DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH,
				DisplayMetrics.DENSITY_XXHIGH};
		for (int bucket : buckets) {
			if (dpi <= bucket) {
				return bucket;
			}
		}
		return DisplayMetrics.DENSITY_XXXHIGH;
	}
}
