/*
 * Runs in three stages. onPreExecute shows a progress dialog on the UI thread, call does the
 * database work on a background thread, and onSuccess and onFinally run back on the UI thread. The
 * advert is saved before any photo, so its id exists to fill each photo's advertId.
 */
package cz.obrirel.sbazar.util;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.fragment.EditAdvertFragment;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.Photo;

import eu.janmuller.android.dao.api.GenericModel;

import java.io.FileNotFoundException;

import roboguice.util.Ln;
import roboguice.util.RoboAsyncTask;

/**
 * Creates a new advertisement and stores one Photo per ClipData item in a single transaction. The
 * result goes to the callback on the UI thread; when an item can't be read, nothing is kept and the
 * callback is not called.
 */
public class CreateAdvertFromIntentTask extends RoboAsyncTask<Advertisement> {

    private Intent mIntent;
    private ProgressDialog mProgressDialog;
    private EditAdvertFragment.IAdvertisementFromIntentCallback mAdvertisementFromIntentCallback;

    public CreateAdvertFromIntentTask(Context context, Intent intent, EditAdvertFragment.IAdvertisementFromIntentCallback advertisementFromIntentCallback) {
        super(context);
        this.mIntent = intent;
        this.mAdvertisementFromIntentCallback = advertisementFromIntentCallback;

    }

    @Override
    protected void onPreExecute() throws Exception{
        // Indeterminate and not cancelable, so the user cannot dismiss it while the photos are
        // stored.
        mProgressDialog = ProgressDialog.show(getContext(), "Info", context.getString(R.string.photo_upload_info), true, false);
        mProgressDialog.show();
    }

    @Override
    public Advertisement call() throws Exception {
        Advertisement advertisement = null;
        try{
            advertisement = new Advertisement();
            // The transaction opens before the advert is saved, so the advert and its photos
            // commit or roll back together.
            GenericModel.beginTx();
            advertisement.save();
            ClipData clipData = mIntent.getClipData();
            int imgCount = clipData.getItemCount();
            for (int i = 0; i < imgCount; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                Bitmap bitmap = Helper.decodeUri(context, 1024, uri);
                byte[] imageData = Helper.convertBitmap2ByteArray(bitmap);
                Photo photo = new Photo();
                photo.data = imageData;
                photo.advertId = advertisement.id;
                // Positions are spaced 10000 apart in ClipData order: items 0, 1 and 2 get 0,
                // 10000 and 20000.
                photo.position = i * 10000;
                // The key is the MD5 of the encoded bytes, so identical images get the same
                // cacheId.
                photo.cacheId = Helper.md5(photo.data);
                photo.save();
            }
            // Reached only after every photo has saved, so a failure on any item leaves the
            // transaction unmarked when endTx runs.
            GenericModel.setTxSuccesfull();
        }catch (FileNotFoundException e) {
            Ln.e(e);
            // The transaction rolls the advert back, so no advert is handed on.
            throw e;
        } finally {
            // Runs on both success and failure, so the transaction is always closed.
            GenericModel.endTx();
        }

        return advertisement;
    }

    @Override
    protected void onSuccess(Advertisement advertisement) throws Exception {
        // The callback is optional; with null, the stored advert is not handed on.
        if(mAdvertisementFromIntentCallback != null) {
            mAdvertisementFromIntentCallback.onAdvertisementReady(advertisement);
        }
    }

    @Override
    protected void onFinally() {
        // Runs after success or failure; the null check covers an onPreExecute that never created
        // the dialog.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
