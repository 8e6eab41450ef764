package cz.telsavan.imageviewloader.fetcher;

import android.graphics.Bitmap;

/**
 * Loads a bitmap for a source key on a worker thread. Returns null when loading fails.
 */
public abstract class ImageFetcherInterface {

    public abstract Bitmap loadBitmap(String source);

    /**
     * Tag under which the image is cached and matched against its view; the source itself by
     * default.
     */
    public String getImageTag(String source) {
        return source;
    }

    /**
     * Whether loaded bitmaps may be kept in the file cache.
     */
    public boolean isFileCacheSupported() {
        return true;
    }
}
