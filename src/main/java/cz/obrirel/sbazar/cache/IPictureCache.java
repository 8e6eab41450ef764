package cz.obrirel.sbazar.cache;

import android.graphics.Bitmap;

/**
 * Picture store keyed by string ids. Saving, reading and deleting with the same id must address
 * the same entry.
 */
public interface IPictureCache {

    /**
     * Funkce ulozi bitmapu s identifikatorem id do cache.
     *
     * @param id - Basic cache GUID
     * @param bitmap for save
     */
    public void saveBitmapToCache(Bitmap bitmap, final String id);

    /**
     * @param id - Basic cache GUID
     * @return Bitmap picture.
     */
    public Bitmap getBitmapFromCache(final String id);

    /**
     * @param id - Basic cache GUID
     * @return true if guid item removed
     */
    public boolean deleteBitmapFromCache(final String id);
}
