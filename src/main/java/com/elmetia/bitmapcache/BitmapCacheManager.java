/*
 * Lazily builds four process-wide bitmap caches for avatars, normal images, previews and large
 * images, each sized from the heap headroom at the moment it is first requested. Each getter
 * creates its cache on first call and returns the same object afterwards. The release methods null
 * the fields, so the next getter call builds a fresh cache with a newly measured size. State lives
 * in static fields, so every caller shares the same caches.
 */
package com.elmetia.bitmapcache;

import android.os.Build;

import com.lanvotec.util.bitmap.BitmapCache;
import com.lanvotec.util.bitmap.CacheParams;
import com.elmetia.core.ContextHolder;
import com.elmetia.sdk.R;

public class BitmapCacheManager {
	private static BitmapCache avatarCache;
	private static BitmapCache imageCache;
	private static BitmapCache largeImageCache;
	private static BitmapCache previewCache;
	private static BitmapCacheManager instance;

	private BitmapCacheManager() {
	}

	public static BitmapCacheManager getInstance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	public static BitmapCache getAvatarCache() {
		if (avatarCache == null) {
			avatarCache = new BitmapCache();
			CacheParams cs = null;
			Runtime runtime = Runtime.getRuntime();
			// Heap headroom is max heap minus used heap (total minus free), converted to KB on the
			// next line. Example: max 64 MB, total 32 MB, free 8 MB gives 40 MB headroom, or 40960
			// KB.
			long maxSize = runtime.maxMemory() - runtime.totalMemory()
					+ runtime.freeMemory();
			maxSize = maxSize / 1024;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				// Takes a quarter of the headroom, capped at one eighth of max heap. With the
				// figures above, min(10240, 8192) gives 8192 KB.
				long cacheSize = Math.min((int) maxSize / 4, runtime.maxMemory()
						/ 1024 / 8);
				cs = new CacheParams((int) cacheSize);
			} else {
				// Older platforms convert headroom to MB, double it and clamp the result to
				// 10..150. For example, 40 MB of headroom gives 80.
				int memorySize = Math.min(150,
						Math.max(10, (int) (maxSize / 1024) * 2));
				cs = new CacheParams(memorySize, memorySize);
			}

			avatarCache.setCacheParams(cs);
			avatarCache.setMaxBitmapSize(180, 180);
		}
		return avatarCache;
	}

	public static BitmapCache getImageCache() {
		if (imageCache == null) {
			imageCache = new BitmapCache();
			CacheParams cs = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				Runtime runtime = Runtime.getRuntime();
				long maxSize = runtime.maxMemory() - runtime.totalMemory()
						+ runtime.freeMemory();
				maxSize = maxSize / 1024;
				// Same formula as the avatar cache, but uses half the headroom instead of a
				// quarter.
				long cacheSize = Math.min((int) maxSize / 2, runtime.maxMemory()
						/ 1024 / 8);
				cs = new CacheParams((int) cacheSize);
			} else {
				cs = new CacheParams(3, 6);
			}

			imageCache.setCacheParams(cs);

			ContextHolder.getContext().getResources()
					.getDimensionPixelSize(R.dimen.lanvotec_bitmap_size_normal);
			imageCache.setMaxBitmapSize(480, 480);
		}
		return imageCache;
	}

	public static BitmapCache getPreviewCache() {
		if (previewCache == null) {
			previewCache = new BitmapCache();
			CacheParams cs = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				Runtime runtime = Runtime.getRuntime();
				long maxSize = runtime.maxMemory() - runtime.totalMemory()
						+ runtime.freeMemory();
				maxSize = maxSize / 1024;
				long cacheSize = Math.min((int) maxSize / 2, runtime.maxMemory()
						/ 1024 / 8);
				cs = new CacheParams((int) cacheSize);
			} else {
				cs = new CacheParams(3, 6);
			}
			previewCache.setCacheParams(cs);
		}
		// Preview mode is set on every call, not only when the cache is created.
		previewCache.setPreviewMode(true);
		return previewCache;
	}

	public static BitmapCache getLargeImageCache() {
		if (largeImageCache == null) {
			largeImageCache = new BitmapCache();
			CacheParams cs = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				Runtime runtime = Runtime.getRuntime();
				long maxSize = runtime.maxMemory() - runtime.totalMemory()
						+ runtime.freeMemory();
				maxSize = maxSize / 1024;
				// Uses all the headroom in KB, capped at 8192.
				int cacheSize = Math.min((int) maxSize, 8 * 1024);
				cs = new CacheParams(cacheSize);
			} else {
				cs = new CacheParams(1, 2);
			}
			largeImageCache.setCacheParams(cs);
			ContextHolder.getContext().getResources()
					.getDimensionPixelSize(R.dimen.lanvotec_bitmap_size_large);
			largeImageCache.setMaxBitmapSize(1280, 1280);
		}
		return largeImageCache;
	}

	public static void releaseLargeImageCache() {
		if (largeImageCache != null) {
			largeImageCache.release();
			largeImageCache = null;
		}
	}

	/**
	 * Nulls every cache and the singleton, so each cache is rebuilt lazily on its next use.
	 */
	public static void releaseAll() {
		releaseLargeImageCache();
		if (imageCache != null) {
			imageCache.release();
			imageCache = null;
		}

		if (avatarCache != null) {
			avatarCache.release();
			avatarCache = null;
		}

		if (previewCache != null) {
			previewCache.release();
			previewCache = null;
		}
		instance = null;
	}
}
