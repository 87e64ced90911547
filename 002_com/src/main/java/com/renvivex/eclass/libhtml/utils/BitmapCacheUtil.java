/*
 * Process-wide least-recently-used cache of bitmaps keyed by string. Its budget is counted in
 * bytes through getByteCount. Removing an entry through recycleBitmap or recycleAll also recycles
 * that bitmap. Entries that the cache itself evicts are not recycled here.
 */
package com.renvivex.eclass.libhtml.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Map;

public class BitmapCacheUtil {

    private static BitmapCacheUtil instance;
    private LruCache<String, Bitmap> cache;

    private BitmapCacheUtil() {
        // Example: a 256 MB heap limit gives a 32 MB budget.
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return byteCountOf(key, bitmap);
            }

            protected int byteCountOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public void recycleBitmap(String key) {
        Bitmap bitmap = cache.remove(key);
        // After recycle the bitmap cannot be drawn, so callers must not keep using a reference
        // they got from get.
        if (bitmap != null) bitmap.recycle();
    }

    public void recycleAll() {
        // The loop walks a snapshot, so removing entries during it does not change the map being
        // iterated.
        Map<String, Bitmap> bitmaps = cache.snapshot();
        for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
            recycleBitmap(entry.getKey());
        }
    }

    public static BitmapCacheUtil getInstance() {
        if (instance == null) {
            instance = new BitmapCacheUtil();
        }
        return instance;
    }

    public void put(String key, Bitmap value) {
        // Null values are ignored and an existing key keeps its old bitmap. The get call also
        // marks that entry as recently used.
        if ((get(key) == null) && (value != null)) {
            cache.put(key, value);
        }
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
