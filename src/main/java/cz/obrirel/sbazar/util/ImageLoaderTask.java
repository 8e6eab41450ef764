/*
 * Loads an advert's locally stored photo off the UI thread for a NetworkImageView card. call
 * queries the advert's Photo rows, newest first, and decodes the first into a Bitmap. onSuccess,
 * on the UI thread, shows the bitmap and tells the callback, or reports that none was found. The
 * view's R.id.image tag links the view to its task, so only the newest task writes to it.
 */
package cz.obrirel.sbazar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.google.inject.Inject;

import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.cache.MemoryBasedPictureCache;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;

import java.util.List;

import roboguice.util.RoboAsyncTask;

public class ImageLoaderTask extends RoboAsyncTask<Bitmap> {

    public interface IImageLoaderTaskCallback {
        public void onStoredImageFound(Advertisement advertisement);
        public void onNoStoredImageFound(Advertisement advertisement);
    }
    private Advertisement mAdvertisement;
    private NetworkImageView mImageView;
    private View mLoader;
    private IImageLoaderTaskCallback mIImageLoaderTaskCallback;

    @Inject
    private MemoryBasedPictureCache mMemoryBasedPictureCache;

    public ImageLoaderTask(Context context, Advertisement advertisement, NetworkImageView imageView, View loader, IImageLoaderTaskCallback iImageLoaderTaskCallback) {
        super(context);
        this.mAdvertisement = advertisement;
        this.mImageView = imageView;
        this.mLoader = loader;
        this.mIImageLoaderTaskCallback = iImageLoaderTaskCallback;
        // The view keeps its newest task, so a task overtaken on a recycled card leaves the card alone.
        imageView.setTag(R.id.image, this);
    }

    @Override
    public Bitmap call() throws Exception {
        Bitmap result = null;
        // Sorted by creationDate descending, so get(0) is the latest photo. An advert with no
        // photos gives an empty list and a null result.
        List<Photo> photos = Photo.getByQuery(Photo.class, "advertId=" + mAdvertisement.id.getId() + " order by creationDate desc");
        if (photos.size() > 0) {
            Photo photo = photos.get(0);
            byte[] photoData = photo.data;
            // decodeByteArray returns null for bytes it cannot decode, which onSuccess then treats
            // as no stored image.
            result = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
        }
        return result;
    }

    @Override
    protected void onSuccess(Bitmap bitmap) throws Exception {
        // A newer task has replaced this one on the view, so the result is dropped and neither
        // callback runs.
        if (mImageView.getTag(R.id.image) != this) {
            return;
        }
        if (bitmap != null) {
            mImageView.setOnlyLoadFromLocal(true);
            mImageView.setImageBitmap(bitmap);
            mIImageLoaderTaskCallback.onStoredImageFound(mAdvertisement);
        } else {
            // Also reached when a stored photo existed but could not be decoded.
            mIImageLoaderTaskCallback.onNoStoredImageFound(mAdvertisement);
        }
    }
}
