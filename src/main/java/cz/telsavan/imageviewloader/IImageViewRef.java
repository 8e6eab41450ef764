/*
 * Holds an IImageView weakly, so the view can be collected while a load for it is still running.
 * lock() copies it into a strong field until unlock(), which keeps it reachable in between.
 * isValid compares the given tag with the view's tag under R.id.imageViewTag.
 */
package cz.telsavan.imageviewloader;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * Holds an IImageView weakly, like ImageViewRef holds an ImageView.
 */
public class IImageViewRef extends AbstractImageViewReference {

    private WeakReference<IImageView> mImageViewRef;
    /**
     * Non-null only between a successful lock() and unlock().
     */
    private IImageView mLockedImageView;

    public IImageViewRef(IImageView imageView) {
        mImageViewRef = new WeakReference<>(imageView);
    }

    @Override
    public boolean isValid(String tag) {
        IImageView imageView = mImageViewRef.get();
        // The argument's equals is called, so a null tag throws instead of returning false.
        return imageView != null && tag.equals(imageView.getTag(R.id.imageViewTag));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        IImageView view = mImageViewRef.get();
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setTag(int id, String tag) {
        IImageView view = mImageViewRef.get();
        if (view != null) {
            view.setTag(id, tag);
        }
    }

    @Override
    public boolean lock() {
        mLockedImageView = mImageViewRef.get();
        return mLockedImageView != null;
    }

    @Override
    public void unlock() {
        mLockedImageView = null;
    }

    public IImageView getImageView() {
        return mImageViewRef.get();
    }
}
