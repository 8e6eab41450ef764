/*
 * Turns one picked or captured image into a saved Photo of an existing advert. onPreExecute shows
 * a progress dialog. doInBackground decodes the first Uri, encodes the result to bytes, links it
 * to the advert and saves it. onPostExecute closes the dialog, then either shows a toast on
 * failure or deletes the source file at mPath and passes the photo to the callback. The context
 * must be an Activity, because the failure toast casts it.
 */
package cz.obrirel.sbazar.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;

import java.io.File;
import java.io.FileNotFoundException;

import roboguice.util.Ln;

public class ImageProcessorTask extends AsyncTask<Uri, Void, Photo> {

    public interface IImageProcessorTaskCallback {

        public void onFinish(Photo photo);

    }

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private Advertisement mAdvertisement;
    private String mPath;
    private IImageProcessorTaskCallback mImageProcessorTaskCallback;

    public ImageProcessorTask(Context context, Advertisement advertisement, String path, IImageProcessorTaskCallback callback) {
        this.mContext = context;
        this.mAdvertisement = advertisement;
        this.mPath = path;
        this.mImageProcessorTaskCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.photo_processing_info));
        mProgressDialog.show();
    }

    @Override
    protected Photo doInBackground(Uri... uris) {
        try {
            // Only the first Uri is used; any further ones passed to execute are ignored. A null
            // bitmap means the image could not be read.
            Bitmap bitmap = Helper.decodeUri2(mContext, 1024, 1024, uris[0]);
            if (bitmap == null) {
                return null;
            }
            final Photo photo = new Photo();
            photo.data = Helper.convertBitmap2ByteArray(bitmap);
            Log.d(">>>>>", "photo.data.length = " + photo.data.length);
            photo.advertId = mAdvertisement.id;
            // Same MD5 cache key as the intent import; no position is set here.
            photo.cacheId = Helper.md5(photo.data);
            // Whatever save returns is what onPostExecute receives.
            return photo.save();
        } catch (FileNotFoundException e) {
            Ln.e(e);
        }
        return null;
    }


    @Override
    protected void onPostExecute(Photo photo) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (photo == null) {
            // Throws ClassCastException if the task was built with a non-Activity context.
            ToastWrapper.makeText((Activity) mContext, mContext.getString(R.string.photo_missing), ToastWrapper.Style.ALERT);
        } else {
            //If a source file path was given, we delete the file from filesystem
            if (mPath != null && mPath.length() > 0) {
                // Deletion happens only after success, so a failed import leaves the source file
                // in place.
                File file = new File(mPath);
                if (file.exists()) {
                    file.delete();
                }
            }

            // The callback is called without a null check, so it must be supplied.
            mImageProcessorTaskCallback.onFinish(photo);
        }
    }
}
