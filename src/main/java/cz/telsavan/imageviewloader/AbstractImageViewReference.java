package cz.telsavan.imageviewloader;

import android.graphics.Bitmap;

/**
 * The view a load is for, as the worker and the main-thread handler see it.
 */
public abstract class AbstractImageViewReference {

    /**
     * True while the view still expects the image with this tag.
     */
    public abstract boolean isValid(String tag);

    public abstract void setImageBitmap(Bitmap bitmap);

    public abstract void setTag(int id, String tag);

    /**
     * Keeps the view reachable until unlock(); false when it is already gone.
     */
    public abstract boolean lock();

    public abstract void unlock();
}
