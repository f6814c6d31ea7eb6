/*
 * Wraps the Universal Image Loader singleton with one shared set of display options: memory and
 * disc caching, view reset before loading, integer subsampling, RGB_565 bitmaps and a 300 ms fade
 * in. The options are built once in the constructor and are used by all three entry points. As the
 * library requires, ImageLoader must be initialised before these calls.
 */
package ws.cactus.alarmamundial.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageDisplayer {
	
	private static final String TAG = "ImageDisplayer";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	
	private static ImageDisplayer instance;
	
	/**
	 * Lazily creates the shared instance on first call. The constructor is public, so other
	 * instances with the same options can also exist.
	 */
	public static ImageDisplayer getInstance() {
		if (instance == null) {
			instance = new ImageDisplayer();
		}
		
		return instance;
	}
	
	public ImageDisplayer() {
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}
	
	public void displayRemoteImage(Context context, String imgUrl, ImageView imageView) {
		// The default listener only logs the failure type or the loaded bitmap's size.
		imageLoader.displayImage(imgUrl, imageView, options, new SimpleImageLoadingListener()	{
			@Override
			public void onLoadingStarted(String imageUri, View view) { }
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Log.i(TAG, "error loading: " + failReason.getType().name());
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Log.i(TAG, "Bitmap width: " + String.valueOf(loadedImage.getWidth()));
				Log.i(TAG, "bitmap height: " + String.valueOf(loadedImage.getHeight()));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) { }
		});
	}
	
	public void displayRemoteImage(Context context, String imgUrl, ImageView imageView, SimpleImageLoadingListener listener) {
		imageLoader.displayImage(imgUrl, imageView, options, listener);
	}
	
	/**
	 * The image is not bound to imageView; the bitmap is delivered only through the listener.
	 */
	public void loadRemoteImage(Context context, String imgUrl, ImageView imageView, SimpleImageLoadingListener listener) {
		imageLoader.loadImage(imgUrl, options, listener);
	}

}
