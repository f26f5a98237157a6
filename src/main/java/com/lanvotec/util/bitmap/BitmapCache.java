package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of decoded bitmaps, bounded by its CacheParams, least recently used first out.
 * Loads are decoded no larger than its max bitmap size or, in preview mode, than the size each
 * load asks for.
 */
public class BitmapCache implements ImageCache {
    /**
     * Holds one entry until setCacheParams replaces it.
     */
    private LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(1);
    private int maxWidth;
    private int maxHeight;
    private boolean previewMode;

    public void setCacheParams(final CacheParams params) {
        final boolean byMemory = params.memoryKb > 0;
        // Replacing the cache drops every bitmap in it. Math.max(1, ...) avoids a size of zero,
        // which LruCache rejects.
        bitmaps = new LruCache<String, Bitmap>(Math.max(1, byMemory ? params.memoryKb : params.maxEntries)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in whole KB, but at least 1, so a bitmap under 1 KB still counts as 1.
                return byMemory ? Math.max(1, bitmap.getByteCount() / 1024) : 1;
            }
        };
    }

    public void setMaxBitmapSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /** Empties the cache. */
    public void release() {
        bitmaps.evictAll();
    }

    @Override
    public int[] decodeSize(KtDownloadParam param) {
        return previewMode ? new int[] {param.width, param.height} : new int[] {maxWidth, maxHeight};
    }

    private String key(KtDownloadParam param) {
        int[] size = decodeSize(param);
        // The decode size is part of the key, so one URL decoded at two sizes is stored twice,
        // e.g. "url@100x50".
        return param.url + "@" + size[0] + "x" + size[1];
    }

    @Override
    public Bitmap getBitmap(KtDownloadParam param) {
        return bitmaps.get(key(param));
    }

    @Override
    public void putBitmap(KtDownloadParam param, Bitmap bitmap) {
        bitmaps.put(key(param), bitmap);
    }
}
