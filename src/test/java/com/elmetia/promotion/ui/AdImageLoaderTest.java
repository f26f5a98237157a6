/*
 * Checks how AdImageLoader sizes an image view to the bitmap it loads. The size helper puts a new
 * ImageView, laid out 1x1, in a parent measured at 1000x500 and builds the ImageSize bounds; load
 * fetches a 1280 square request through the preview cache. The tests cover scaling to width and
 * height bounds, a cached second load with a delayed resize, and a failed load.
 */
package com.elmetia.promotion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elmetia.SdkTestBase;
import com.elmetia.bitmapcache.BitmapCacheManager;
import com.elmetia.sdk.R;
import com.lanvotec.util.bitmap.ImageCache.KtDownloadParam;

import org.junit.Test;

import java.time.Duration;

public class AdImageLoaderTest extends SdkTestBase {
	private ImageView view;

	private AdImageLoader.ImageSize size(int minWidth, int maxWidth, int maxHeight, int delayMillis) {
		FrameLayout parent = new FrameLayout(game);
		view = new ImageView(game);
		// The 1x1 layout params are the starting size, so any other width shows that the loader
		// resized the view.
		parent.addView(view, new ViewGroup.LayoutParams(1, 1));
		parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		AdImageLoader.ImageSize size = new AdImageLoader.ImageSize();
		size.minWidth = minWidth;
		size.maxWidth = maxWidth;
		size.maxHeight = maxHeight;
		size.delayMillis = delayMillis;
		return size;
	}

	private void load(AdImageLoader.ImageSize size, String path) {
		KtDownloadParam param = new KtDownloadParam();
		param.url = server.url() + path;
		param.width = param.height = 1280;
		param.useCache = true;
		new AdImageLoader(view, BitmapCacheManager.getPreviewCache(), size).load(param, view, true);
	}

	@Test
	public void resizesTheViewToTheLoadedImage() throws Exception {
		// wide images take maxWidth
		load(size(0, 600, 0, 0), "image/1280x720.png");
		// A 1280x720 image at maxWidth 600 gets height 600*720/1280 = 337.5, truncated to 337, and
		// is stretched with FIT_XY.
		await(() -> view.getLayoutParams().width == 600);
		assertEquals(337, view.getLayoutParams().height);
		assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());

		// a tall image keeps its width within the bounds, its height capped by the parent's
		load(size(0, 600, 0, 0), "image/720x1280.png");
		// The parent's measured height of 500 caps the 720x1280 image, so its width becomes
		// 500*720/1280 = 281.25, truncated to 281.
		await(() -> view.getLayoutParams().height == 500);
		assertEquals(281, view.getLayoutParams().width);
		// A 100x150 image narrower than minWidth 200 is scaled up to it, giving height 150*200/100
		// = 300, within maxHeight 2000.
		load(size(200, 600, 2000, 0), "image/100x150.png");
		await(() -> view.getLayoutParams().width == 200);
		assertEquals(300, view.getLayoutParams().height);
	}

	@Test
	public void aCachedImageIsNotRequestedAgainAndADelayedResizeWaits() throws Exception {
		load(size(0, 600, 0, 0), "image/640x480.png");
		await(() -> view.getLayoutParams().width == 600);

		// The same URL is served from the cache, so the server still counts one hit; with
		// delayMillis 500 the view keeps its 1 px width for 499 ms and takes 400 at 500 ms.
		load(size(0, 400, 0, 500), "image/640x480.png");
		assertEquals(1, server.hits("/image/640x480.png"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(1, view.getLayoutParams().width);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(400, view.getLayoutParams().width);
		assertNotNull(view.getDrawable());
	}

	@Test
	public void aFailedLoadClearsTheTag() throws Exception {
		load(size(0, 600, 0, 0), "image/missing.png");
		// While loading, the view's kt_tag holds the URL; a failed load clears it, keeps the 1x1
		// size and sets no drawable.
		assertEquals(server.url() + "image/missing.png", view.getTag(R.id.kt_tag));
		await(() -> view.getTag(R.id.kt_tag) == null);
		assertEquals(1, view.getLayoutParams().width);
		assertNull(view.getDrawable());
	}
}
