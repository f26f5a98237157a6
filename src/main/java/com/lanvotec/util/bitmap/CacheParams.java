package com.lanvotec.util.bitmap;

/** The bound of a BitmapCache: a memory budget in KB, or (below API 12) a number of bitmaps. */
public class CacheParams {
    final int memoryKb;
    final int maxEntries;

    public CacheParams(int memoryKb) {
        this.memoryKb = memoryKb;
        this.maxEntries = 0;
    }

    public CacheParams(int memoryEntries, int maxEntries) {
        this.memoryKb = 0;
        // The larger count is the bound, e.g. (5, 20) gives 20.
        this.maxEntries = Math.max(memoryEntries, maxEntries);
    }
}
