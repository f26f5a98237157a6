package com.elmetia.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.sdk.R;
import com.lanvotec.net.KTNetDefaultDispatcher;
import com.lanvotec.util.bitmap.ImageCache;
import com.lanvotec.util.bitmap.ImageCache.KtDownloadParam;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image over HTTP off the main thread, through the cache when the load allows it, decodes
 * it within the size the cache gives, and shows it on the main thread. The view carries the URL it
 * waits for under R.id.kt_tag, so a view that was handed another URL meanwhile ignores the old one.
 */
public class AsyncImageDownloader {
	/**
	 * Three threads are shared by every downloader, and further loads wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	protected ImageCache imageCache;
	private final ImageView imageView;
	private int defaultImage = -1;

	public AsyncImageDownloader(ImageView imageView, ImageCache imageCache) {
		this.imageView = imageView;
		this.imageCache = imageCache;
	}

	/** The image shown when a load fails; -1 for none. */
	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	/**
	 * @param clearFirst whether the view's old image is cleared while the new one loads
	 */
	public void load(final KtDownloadParam param, final View view, boolean clearFirst) {
		// The tag is set before any work, so a later load into the same view supersedes this one's
		// result.
		view.setTag(R.id.kt_tag, param.url);
		// A cache hit is shown at once on the calling thread, and no download starts.
		Bitmap cached = param.useCache && imageCache != null ? imageCache.getBitmap(param) : null;
		if (cached != null) {
			onImageLoaded(view, cached, param.url);
			return;
		}
		// Only the downloader's own ImageView is cleared, even when another view is passed.
		if (clearFirst && view == imageView) {
			imageView.setImageDrawable(null);
		}

		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(param);
				// Only decoded bitmaps are cached, so a failed load is tried again next time.
				if (bitmap != null && param.useCache && imageCache != null) {
					imageCache.putBitmap(param, bitmap);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						// The result shows only if the view still waits for this URL. A null
						// bitmap passes too, so the default image appears.
						if (param.url.equals(view.getTag(R.id.kt_tag))) {
							onImageLoaded(view, bitmap, param.url);
						}
					}
				});
			}
		});
	}

	/** Shows the bitmap, or the default image when the load failed. */
	protected void onImageLoaded(View view, Bitmap bitmap, String url) {
		// Views that are not ImageViews only carry the URL tag, and nothing is drawn in them.
		if (!(view instanceof ImageView)) {
			return;
		}
		if (bitmap != null) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (defaultImage != -1) {
			((ImageView) view).setImageResource(defaultImage);
		}
	}

	private Bitmap download(KtDownloadParam param) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(param.url).openConnection();
			byte[] data;
			try {
				// Any status but 200 counts as a failure and gives null.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				data = KTNetDefaultDispatcher.readAll(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
			// Without a cache, the bounds are the param's own width and height.
			int[] size = imageCache != null ? imageCache.decodeSize(param) : new int[] {param.width, param.height};
			return decode(data, size[0], size[1]);
		} catch (IOException e) {
			return null;
		}
	}

	/** Decodes the image no larger than width x height (0: unbounded), keeping its proportions. */
	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// The bounds pass reads only the header. No size means the data is no decodable image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int fullWidth = options.outWidth;
		int fullHeight = options.outHeight;
		// The larger shrink factor wins, and an unbounded side counts as 1. For example, 2000x1000
		// within 480x480 gives max(4.17, 2.08) = 4.17.
		double scale = Math.max(width > 0 ? (double) fullWidth / width : 1, height > 0 ? (double) fullHeight / height : 1);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// inSampleSize becomes the largest power of two not above scale: 4.17 gives 4, and the
		// decoder returns 500x250.
		while (options.inSampleSize * 2 <= scale) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Sampling only goes in powers of two, so the rest is scaled exactly: 2000 / 4.17 gives
		// 480x240. An image already within bounds, with scale at most 1, is kept as decoded.
		if (bitmap != null && scale > options.inSampleSize) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (fullWidth / scale), (int) (fullHeight / scale), true);
		}
		return bitmap;
	}
}
