package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/**
 * A cache of decoded images, which also says how large a load may be decoded.
 */
public interface ImageCache {
    /** The bitmap decoded earlier for this load, or null. */
    Bitmap getBitmap(KtDownloadParam param);

    /**
     * BitmapCache stores the bitmap under this load's decode size, so getBitmap finds it only for
     * the same URL and size.
     */
    void putBitmap(KtDownloadParam param, Bitmap bitmap);

    /** The largest {width, height} that this load is decoded to; 0 leaves a side unbounded. */
    int[] decodeSize(KtDownloadParam param);

    /** One image to load: its URL, the size asked for, and whether the cache may serve it. */
    class KtDownloadParam {
        public String url;
        public int width;
        public int height;
        public boolean useCache;
    }
}
