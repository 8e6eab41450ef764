package cz.obrirel.sbazar.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Ukladani obrazku do operacni pameti.
 *
 */
@Singleton
public final class MemoryBasedPictureCache {

    /**
     * Icon Cache.
     */
    private final LruCache<String, Bitmap> mCache;

    /**
     * Cache size in megabytes
     */
    private static final int CACHE_SIZE_IN_MB = 10;

    @Inject
    private MemoryBasedPictureCache() {
        // The limit is in bytes because sizeOf returns bytes: 10 * 1024 * 1024 = 10485760. Least
        // recently used entries are evicted once the total exceeds it.
        mCache = new LruCache<String, Bitmap>(CACHE_SIZE_IN_MB * 1024 * 1024) {
            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                return getSizeInBytes(bitmap);
            }
        };
    }

    /**
     * Row stride times height. For example, a 100x100 ARGB_8888 bitmap gives 400 * 100 = 40000
     * bytes; row bytes may include padding.
     */
    public int getSizeInBytes(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * vraci {@link Bitmap} podle {@link ICacheAble} definice.
     *
     * @param cacheAble objekt, podle ktereho se identifikuje zaznam v cache
     * @return navrati {@link Bitmap} nebo {@code null}
     * @see ICacheAble
     * @see #getBitmap(String)
     */
    public synchronized Bitmap getBitmap(final ICacheAble cacheAble) {
        if (cacheAble.getCacheId() == null) return null;

        return mCache.get(cacheAble.getCacheId());
    }

    /**
     * vraci {@link Bitmap} podle identifikatoru <em>id</em>.
     *
     * @param id identifikator
     * @return navrati {@link Bitmap} nebo {@code null}
     */
    public synchronized Bitmap getBitmap(final String id) {
        return mCache.get(id);
    }

    /**
     * ulozi zadanou {@link Bitmap} do cache podle {@link ICacheAble} reference.
     *
     * @param cacheAble definice, podle ktere lze vypocitat identifikator zaznamu v cache
     * @param bitmap    obrazova data ukladaneho zaznamu
     * @see #putBitmap(String, android.graphics.Bitmap)
     */
    public synchronized void putBitmap(final ICacheAble cacheAble, final Bitmap bitmap) {
        // Existing entries are never replaced, and recycled bitmaps or ones without a cache id are
        // not stored.
        if (cacheAble.getCacheId() != null && !bitmap.isRecycled() && getBitmap(cacheAble) == null) mCache.put(cacheAble.getCacheId(), bitmap);
    }

    /**
     * ulozi zadanou {@link Bitmap} do cache pod danym identifikatorem <em>id</em>.
     *
     * @param id     identifikator zaznamu
     * @param bitmap obrazova data ukladaneho zaznamu
     * @see #putBitmap(cz.obrirel.sbazar.cache.ICacheAble, android.graphics.Bitmap)
     */
    public synchronized void putBitmap(final String id, final Bitmap bitmap) {
        if (!bitmap.isRecycled() && getBitmap(id) == null) mCache.put(id, bitmap);
    }

    /**
     * Drops all entries without recycling the bitmaps.
     */
    public void clearCache() {
        mCache.evictAll();
    }
}
