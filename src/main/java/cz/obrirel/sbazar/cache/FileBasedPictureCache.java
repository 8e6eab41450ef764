/*
 * Stores bitmaps as JPEG files in the application's cache directory and later reads or deletes
 * them. Each method passes the caller's id through Helper.md5 and builds the same
 * cacheDir/<result>.tmp path. A save, lookup and delete for one id therefore all touch one file.
 * The context is fetched from SbazarApplication on every call.
 */
package cz.obrirel.sbazar.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.SbazarApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import roboguice.util.Ln;

public final class FileBasedPictureCache extends AbstractPictureCache {

    /**
     * Package-private, so instances are made inside this package, as PictureCacheService does.
     */
    FileBasedPictureCache() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveBitmapToCache(Bitmap bitmap, final String id) {
        // A null or recycled bitmap is skipped without logging, since a recycled bitmap cannot be
        // compressed.
        if (bitmap == null || bitmap.isRecycled()) return;

        String validId = Helper.md5(id);
        File cacheDir = SbazarApplication.Companion.getAppContext().getCacheDir();
        File imageFile;
        FileOutputStream out = null;

        try {
            Ln.d("Saving file with id: " + validId + " to cache");
            imageFile = new File(cacheDir.getAbsolutePath() + "/" + validId + ".tmp");
            out = new FileOutputStream(imageFile);
            // JPEG at quality 90 of 100; FileOutputStream truncates any existing file, so saving
            // the same id again replaces the old picture.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

        } catch (IOException ioe) {
            Ln.w("Couldnt create cache file with id: " + validId);

        } finally {
            // Flush and close in finally so the file handle is released even after an error. out
            // is still null if the file could not be opened.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }

            } catch (IOException ioe) {
                Ln.e("Couldnt close fileoutputstream with id: " + validId);
            }
        }
    }

    /**
     * @param id basic cache GUID
     * @return true if guid item exists
     */
    public boolean existCacheFile(final String id) {
        String validId = Helper.md5(id);
        File cacheDir = SbazarApplication.Companion.getAppContext().getCacheDir();

        Ln.d("Reading file with id: " + validId + " from cache");
        File imageFile = new File(cacheDir + "/" + validId + ".tmp");

        return imageFile.exists();
    }

    /**
     * @param id basic cache GUID
     * @return Bitmap picture or null if cache file missing
     */
    @Override
    public Bitmap getBitmapFromCache(final String id) {
        String validId = Helper.md5(id);
        File cacheDir = SbazarApplication.Companion.getAppContext().getCacheDir();

        Ln.d("Reading file with id: " + validId + " from cache");
        File imageFile = new File(cacheDir + "/" + validId + ".tmp");

        if (!imageFile.exists()) {

            Ln.d("Cache file with id: " + validId + " doesnt exist");
            return null;

        } else {

            // decodeFile returns null for an unreadable or corrupt file, and that null goes back
            // to the caller just like a missing file.
            Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (bm != null) {
                Ln.d("File with id: " + validId + " succesfully loaded from cache");
            } else {
                Ln.w("Cannot create bitmap from file for id: " + validId);
            }
            return bm;
        }
    }

    /**
     * @param id basic cache GUID
     * @return true if guid item removed
     */
    @Override
    public boolean deleteBitmapFromCache(final String id) {
        final String validId = Helper.md5(id);
        File cacheDir = SbazarApplication.Companion.getAppContext().getCacheDir();
        File imageFile;

        imageFile = new File(cacheDir + "/" + validId + ".tmp");

        Ln.d("Deleting file: " + imageFile.getName());

        if (imageFile.exists()) {

            // When delete fails, control falls through to the shared false return below.
            if (imageFile.delete()) {
                Ln.d("File: " + imageFile.getName() + " was deleted");
                return true;
            } else {
                Ln.e("File: " + imageFile.getName() + " was NOT deleted");
            }
        }

        Ln.w("File: " + imageFile.getName() + " does NOT exist");
        return false;
    }
}
