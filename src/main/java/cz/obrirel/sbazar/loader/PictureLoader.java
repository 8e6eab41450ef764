/*
 * Downloads an image in the background, stores it in the shared picture cache under its URL, and
 * shows it in an ImageView. setParams accepts only a PictureContainer. doInBackground returns null
 * for an empty URL or a failed download. onPostExecute sets the bitmap with a fade-in only when
 * the view's tag still equals the container's URL, so a view whose tag now names another URL keeps
 * its current image. The container is then dropped, so setParams must be called again before the
 * next run.
 */
package cz.obrirel.sbazar.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cz.obrirel.sbazar.SbazarApplication;
import cz.obrirel.sbazar.cache.IPictureCache;
import cz.obrirel.sbazar.cache.PictureCacheService;
import cz.obrirel.sbazar.loader.base.AbstractAsyncLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.PictureContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import roboguice.util.Ln;

public class PictureLoader extends AbstractAsyncLoader<Bitmap> {

    private PictureContainer mPictureContainer;
    private final IPictureCache mPictureCache;

    public PictureLoader() {
        // The cache instance is fetched once, when the loader is constructed.
        mPictureCache = PictureCacheService.getPictureCache();
    }

    @Override
    public void setParams(ILoaderParams params) {
        // Any other parameter type leaves mPictureContainer as it was.
        if (params instanceof PictureContainer) {
            mPictureContainer = (PictureContainer) params;
        }
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        if (mPictureContainer.getUrl() == null ||
                mPictureContainer.getUrl().length() == 0) {
            return null;
        }

        Bitmap bitmap = downloadBitmapFromURL(mPictureContainer.getUrl());
        if (bitmap == null) {
            return null;
        }
        Ln.i("image was succesfully downloaded for url: " + mPictureContainer.getUrl());
        // Only bitmaps that decoded successfully are cached.
        mPictureCache.saveBitmapToCache(bitmap, mPictureContainer.getUrl());
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        if (bitmap != null) {

            ImageView view = mPictureContainer.getView();
            if(view != null)
            {
                // The tag must be a String or null; any other type makes this cast throw
                // ClassCastException.
                String tag = (String)view.getTag();
                if(tag != null && tag.equals(mPictureContainer.getUrl())) {
                    view.setImageBitmap(bitmap);
                    view.setAnimation(AnimationUtils.loadAnimation(SbazarApplication.Companion.getAppContext(), android.R.anim.fade_in));
                }
            }
        } else {
            Ln.w("image wasnt downloaded for url: " + mPictureContainer.getUrl());
        }
        mPictureContainer = null;
    }

    @Override
    protected String getLoaderName() {
        return "Picture";
    }

    public Bitmap downloadBitmapFromURL(String picUrl) {

        Bitmap returnBitmap = null;
        InputStream stream = null;

        try {
            URL url = new URL(picUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // For an error response, HttpURLConnection throws IOException here, which is logged
            // below, and null is returned.
            stream = urlConnection.getInputStream();
            // BitmapFactory returns null when the bytes are not a decodable image, and
            // doInBackground treats that as a failed download.
            returnBitmap = BitmapFactory.decodeStream(stream);
        } catch (MalformedURLException e) {
            Ln.w("Malformed url for bitmap: %s", e.toString());
        } catch (IOException e) {
            Ln.w("IOException when getting bitmap: %s", e.toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Ln.e("Error", e);
                }
            }
        }

        return returnBitmap;

    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
