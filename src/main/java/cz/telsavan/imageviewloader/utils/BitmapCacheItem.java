package cz.telsavan.imageviewloader.utils;

import android.graphics.Bitmap;

/**
 * A bitmap in the memory cache with the tag it was cached under.
 */
public class BitmapCacheItem {

    public final Bitmap bitmap;
    public final String tag;

    public BitmapCacheItem(Bitmap bitmap, String tag) {
        this.bitmap = bitmap;
        this.tag = tag;
    }
}
