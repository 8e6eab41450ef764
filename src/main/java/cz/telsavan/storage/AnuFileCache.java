package cz.telsavan.storage;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk cache of files in one directory, keyed by file name. When a put takes the directory past
 * maxSize bytes, the least recently modified files are deleted until it fits again.
 */
public class AnuFileCache {

    private static final String LOGTAG = "AnuFileCache";
    private static final String TMP_SUFFIX = ".tmp";

    private File mDirectory;
    private long mMaxSize;

    public AnuFileCache(String directory, long maxSize) {
        mDirectory = new File(directory);
        mMaxSize = maxSize;
        mDirectory.mkdirs();
    }

    /**
     * Returns the cached file, or null when the key is not cached.
     */
    public File getFile(String key) {
        File file = new File(mDirectory, key);
        return file.isFile() ? file : null;
    }

    /**
     * Compresses the bitmap into the file for key. It is written under a temporary name and then
     * renamed, so a reader never sees a partial file.
     */
    public synchronized void putBitmap(String key, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File tmp = new File(mDirectory, key + TMP_SUFFIX);
        try {
            FileOutputStream output = new FileOutputStream(tmp);
            boolean written = bitmap.compress(format, quality, output);
            output.close();
            if (!written || !tmp.renameTo(new File(mDirectory, key))) {
                tmp.delete();
                return;
            }
        } catch (IOException e) {
            Log.w(LOGTAG, "Can't cache " + key + ": " + e);
            tmp.delete();
            return;
        }
        trim();
    }

    private void trim() {
        File[] files = mDirectory.listFiles();
        if (files == null) return;
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; size > mMaxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
