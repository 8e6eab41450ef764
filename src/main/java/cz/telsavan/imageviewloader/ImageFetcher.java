/*
 * Loads one bitmap for an image view on a worker thread. run first checks that the view still
 * expects this fetcher's tag, then tries the file cache unless a forced load is requested, and
 * otherwise loads through the fetcher interface and applies the optional effect. It then posts
 * itself to the handler and afterwards writes freshly loaded bitmaps to the cache. The tag joins
 * the interface's tag for the key with the effect's postfix, and its URL-encoded form names the
 * cache file. setFileCache must be called before run for any cache read or write to happen.
 */
package cz.telsavan.imageviewloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cz.telsavan.imageviewloader.effect.BitmapEffect;
import cz.telsavan.imageviewloader.fetcher.ImageFetcherInterface;
import cz.telsavan.storage.AnuFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

class ImageFetcher implements Runnable, Comparable {

    private String mKey;
    private Handler mHandler;
    private Bitmap mBitmap;
    private ImageViewLoader.ImageViewAttributes mImageAttributes;
    private BitmapEffect mBitmapEffect;
    private ImageFetcherInterface mImageFetcherInterface;
    private AbstractImageViewReference mImageViewHolder;
    /**
     * Held weakly, so a pending fetch does not keep the callbacks reachable; the getter returns
     * null once they are collected.
     */
    private WeakReference<ImageViewLoader.ImageViewLoadCallbacks> mImageViewLoadCallbacks;
    private AnuFileCache mFileCache;
    /**
     * Read by compareTo only when the fetcher interfaces are not both Comparable.
     */
    private long mPriority;

    static public boolean isImageViewNull(IImageView iImageView) {
        return iImageView == null;
    }

    ImageFetcher(String key, ImageFetcherInterface imageFetcherInterface, AbstractImageViewReference imageViewHolder,
                 ImageViewLoader.ImageViewAttributes imageAttributes,
                 BitmapEffect bitmapEffect, ImageViewLoader.ImageViewLoadCallbacks imageViewLoadCallbacks,
                 Handler handler, long priority) {
        mKey = key;
        mImageAttributes = imageAttributes;
        mHandler = handler;
        mBitmapEffect = bitmapEffect;
        mImageViewHolder = imageViewHolder;
        mImageFetcherInterface = imageFetcherInterface;
        mImageViewLoadCallbacks = new WeakReference<>(imageViewLoadCallbacks);
        mPriority = priority;
    }

    /**
     * The effect postfix gives the same key a distinct tag, and so a distinct cache file, for each
     * effect.
     */
    public String getImageTag() {
        String tag = mImageFetcherInterface.getImageTag(mKey);
        if (null != mBitmapEffect) {
            tag += mBitmapEffect.getImageTagPostfix();
        }
        return tag;
    }

    public String getKey() {
        return mKey;
    }

    public AbstractImageViewReference getImageViewHolder() {
        return mImageViewHolder;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }


    /**
     * Encoding makes the tag usable as a file name, for example "a/b" becomes "a%2Fb".
     */
    public String getCacheFileName() {
        return URLEncoder.encode(getImageTag());
    }

    public ImageViewLoader.ImageViewAttributes getImageAttributes() {
        return mImageAttributes;
    }

    public ImageViewLoader.ImageViewLoadCallbacks getImageViewLoadCallbacks() {
        return (mImageViewLoadCallbacks.get());
    }

    public void run() {
        boolean saveToCache = false;
        String imageTag = getImageTag();

        // load only while the image view still expects this tag
        boolean isValid = mImageViewHolder.isValid(imageTag);

        // When the view no longer expects this tag, mBitmap stays null, but the message below is
        // still sent.
        if (isValid) {
            // try loading Image from cache first
            if (mFileCache != null && mImageFetcherInterface.isFileCacheSupported()) {
                boolean forceReload = (mImageAttributes != null) && mImageAttributes.forceLoad;
                if (!forceReload) {
                    mBitmap = loadBitmapThroughCache();
                }
            }
            // if not available in cache, load from interface
            if (mBitmap == null) {
                mBitmap = mImageFetcherInterface.loadBitmap(mKey);
                if (mBitmapEffect != null && mBitmap != null) {
                    mBitmap = mBitmapEffect.processBitmap(mBitmap);
                }
                // Set only on this path, so a bitmap read from the cache is never written back.
                saveToCache = mImageFetcherInterface.isFileCacheSupported(); // in order to save after loading
            }
        }

        // Posted before the save, so the result reaches the handler without waiting for PNG
        // compression; the handler receives this fetcher with mBitmap null on any failure.
        Message m = mHandler.obtainMessage();
        m.obj = this;
        mHandler.sendMessage(m);

        // save to cache
        if (mBitmap != null && mFileCache != null && saveToCache) {
            saveFileToCache();
        }
    }

    public void setFileCache(AnuFileCache fileCache) {
        mFileCache = fileCache;
    }

    /**
     * Returns null when there is no cache file, the stream does not decode or reading throws, and
     * run then falls back to the interface.
     */
    private Bitmap loadBitmapThroughCache() {
        Bitmap result = null;
        String cacheFileName = getCacheFileName();
        File file = mFileCache.getFile(cacheFileName);
        if (null != file) {
            InputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                result = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                Log.w("ImageFetcher", "Error loading image with tag from cache: " + mKey + " - " + e.toString());
            }
        }
        return result;
    }

    private void saveFileToCache() {
        String cacheFileName = getCacheFileName();
        mFileCache.putBitmap(cacheFileName, mBitmap, Bitmap.CompressFormat.PNG, 100);
    }

    @Override
    public int compareTo(Object o) {
        ImageFetcher arg = (ImageFetcher) o;
        int result;
        if (mImageFetcherInterface instanceof Comparable && arg.mImageFetcherInterface instanceof Comparable) {
            result = ((Comparable) mImageFetcherInterface).compareTo(arg.mImageFetcherInterface);
        } else {
            // Sorts higher priority first: with this at 5 and arg at 9 the result is 4, so this
            // orders after arg.
            result = (int) (arg.mPriority - mPriority);
        }
        return result;
    }
}
