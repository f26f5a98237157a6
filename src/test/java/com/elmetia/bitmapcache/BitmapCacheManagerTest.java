/*
 * Checks the four shared bitmap caches that BitmapCacheManager hands out through static getters.
 * Each getter returns the same object until a release, and each cache decodes to its own bounds. A
 * release empties a cache and makes the next getter build a new one: releasing the large-image
 * cache leaves the image cache in place, while releaseAll replaces the avatar, image and preview
 * caches.
 */
package com.elmetia.bitmapcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.elmetia.SdkTestBase;
import com.lanvotec.util.bitmap.BitmapCache;
import com.lanvotec.util.bitmap.ImageCache.KtDownloadParam;

import org.junit.Test;

public class BitmapCacheManagerTest extends SdkTestBase {
	@Test
	public void buildsEachCacheOnceAndAfreshAfterRelease() {
		// The caches are static, so they are released first and this test sees fresh ones whatever
		// ran before it in the same process.
		BitmapCacheManager.releaseAll();
		KtDownloadParam load = new KtDownloadParam();
		load.url = server.url() + "image/2000x1000.png";
		load.width = 2000;
		load.height = 1000;

		BitmapCache avatar = BitmapCacheManager.getAvatarCache();
		BitmapCache image = BitmapCacheManager.getImageCache();
		BitmapCache large = BitmapCacheManager.getLargeImageCache();
		BitmapCache preview = BitmapCacheManager.getPreviewCache();
		assertSame(avatar, BitmapCacheManager.getAvatarCache());
		assertSame(image, BitmapCacheManager.getImageCache());
		// For the same 2000x1000 request, the avatar, image and large caches cap decoding at 180,
		// 480 and 1280 square, while the preview cache with preview mode off keeps the requested
		// 2000x1000.
		assertArrayEquals(new int[] {180, 180}, avatar.decodeSize(load));
		assertArrayEquals(new int[] {480, 480}, image.decodeSize(load));
		assertArrayEquals(new int[] {1280, 1280}, large.decodeSize(load));
		// Turning preview mode off changes that cache in place, since the getter still returns the
		// same object afterwards.
		preview.setPreviewMode(false);
		assertSame(preview, BitmapCacheManager.getPreviewCache());
		assertArrayEquals(new int[] {2000, 1000}, preview.decodeSize(load));

		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// The bitmap goes into both caches so the release below can be seen to clear one and not
		// the other.
		large.putBitmap(load, bitmap);
		image.putBitmap(load, bitmap);
		assertSame(bitmap, large.getBitmap(load));
		BitmapCacheManager.releaseLargeImageCache();
		// The old large cache, still held here, reports nothing after the release, and the getter
		// then builds a new one.
		assertNull(large.getBitmap(load));
		assertNotSame(large, BitmapCacheManager.getLargeImageCache());
		assertSame(image, BitmapCacheManager.getImageCache());

		BitmapCacheManager.releaseAll();
		assertNull(image.getBitmap(load));
		assertNotSame(avatar, BitmapCacheManager.getAvatarCache());
		assertNotSame(image, BitmapCacheManager.getImageCache());
		assertNotSame(preview, BitmapCacheManager.getPreviewCache());
	}
}
