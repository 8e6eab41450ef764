package cz.telsavan.imageviewloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.collection.LruCache;

import cz.telsavan.imageviewloader.effect.BitmapEffect;
import cz.telsavan.imageviewloader.fetcher.DataDecodeImageFetcher;
import cz.telsavan.imageviewloader.fetcher.FileImageFetcher;
import cz.telsavan.imageviewloader.fetcher.ImageFetcherInterface;
import cz.telsavan.imageviewloader.fetcher.UrlImageFetcher;
import cz.telsavan.imageviewloader.utils.BitmapCacheItem;
import cz.telsavan.imageviewloader.utils.BitmapLruCache;
import cz.telsavan.storage.AnuFileCache;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps off the UI thread, applies them through a main-thread handler and caches them
 * under the image tag plus an optional effect postfix.
 */
public class ImageViewLoader
{

	/**
	 * 1024 * 1024 * 4 = 4,194,304, passed to BitmapLruCache as its size.
	 */
	private static final int DEFAULT_CACHE_SIZE = 1024 * 1024 * 4;
	private static final int MAX_POOL_SIZE = 3;
	/**
	 * Zero milliseconds. Core threads do not time out by default, so this has no effect while core
	 * equals maximum.
	 */
	private static final int KEEP_ALIVE = 0;

	/**
	 * PriorityBlockingQueue orders by natural ordering, so every queued Runnable must be
	 * Comparable.
	 */
	private PriorityBlockingQueue<Runnable> mQueue = new PriorityBlockingQueue<Runnable>();
	private BitmapLruCache mBitmapCache;
	private Executor mExecutor;
	private ImageLoaderHandler mHandler;
	private boolean mBitmapCacheEnabled = false;
	private AnuFileCache mFileCache;

	/**
	 * Handler for received bitmaps.
	 */
	private static class ImageLoaderHandler extends Handler
	{
		private LruCache<String, BitmapCacheItem> mBitmapCache;
		private boolean mBitmapCacheEnabled = true;
		/**
		 * The drawable a load put into each view, until the next fetch for that view starts.
		 */
		private final Map<ImageView, Drawable> mLoaded = new WeakHashMap<>();

		public ImageLoaderHandler(LruCache<String, BitmapCacheItem> bitmapCache)
		{
			// The main looper makes handleMessage run on the UI thread, where views may be
			// touched.
			super(Looper.getMainLooper());
			this.mBitmapCache = bitmapCache;
		}

		public void enableBitmapCache(boolean enable)
		{
			mBitmapCacheEnabled = enable;
		}

		public void setBitmapCache(LruCache<String, BitmapCacheItem> bitmapCache)
		{
			mBitmapCache = bitmapCache;
		}

		@Override
		public void handleMessage(Message message)
		{
			// message.obj must be the ImageFetcher that produced the result.
			ImageFetcher task = (ImageFetcher) message.obj;
			AbstractImageViewReference ref = task.getImageViewHolder();
			String tag = task.getImageTag();
			// lock() pins the view with a strong reference for the rest of this call, and
			// isValid() drops the result if the view now carries another request's tag. unlock()
			// below runs in every case, including when lock() failed.
			if (ref.lock() && ref.isValid(tag)) {
				Bitmap bitmap = task.getBitmap();
				ImageViewAttributes attributes = task.getImageAttributes();
				ImageViewLoadCallbacks callbacks = task.getImageViewLoadCallbacks();
				if (bitmap != null) {
					BitmapCacheItem item = new BitmapCacheItem(bitmap, tag);
					if (mBitmapCacheEnabled) {
						// Only results applied to a still-valid view are cached. Results dropped
						// for recycled or collected views never reach the cache.
						mBitmapCache.put(tag, item);
					}
					ref.setImageBitmap(bitmap);
					ref.setTag(R.id.imageViewTag, tag);
					if (ref instanceof ImageViewRef) {
						ImageView imageView = ((ImageViewRef) ref).getImageView();
						mLoaded.put(imageView, imageView.getDrawable());
						if (attributes != null && attributes.bitmapScaleType != null) {
							imageView.setScaleType(attributes.bitmapScaleType);
						}
						if (callbacks != null) {
							callbacks.onImageViewLoaded(task.getKey(), tag, imageView, false);
						}
					} else {
						// Any reference that is not an ImageViewRef is cast to IImageViewRef.
						IImageView imageView = ((IImageViewRef) ref).getImageView();
						if (callbacks != null) {
							callbacks.onImageViewLoaded(task.getKey(), tag, imageView, false);
						}

					}
				} else {
					if (ref instanceof ImageViewRef) {
						ImageView imageView = ((ImageViewRef) ref).getImageView();
						if (attributes != null) {
							if (attributes.failPlaceholder != null) {
								imageView.setImageDrawable(attributes.failPlaceholder);
							} else if (attributes.failPlaceholderResId > 0) {
								imageView.setImageResource(attributes.failPlaceholderResId);
							} else {
								// A fail placeholder is applied only when attributes exist.
								// Without attributes the load placeholder stays in the view.
								imageView.setImageDrawable(null);
							}
							if (attributes.placeholderScaleType != null) {
								imageView.setScaleType(attributes.placeholderScaleType);
							}
						}
						if (callbacks != null) {
							callbacks.onImageViewLoadFailed(task.getKey(), tag, imageView);
						}
					} else {
						IImageView imageView = ((IImageViewRef) ref).getImageView();
						if (callbacks != null) {
							callbacks.onImageViewLoadFailed(task.getKey(), tag, imageView);
						}
					}
				}
			}
			ref.unlock();
		}
	}

	public static ImageViewLoader createInstance()
	{
		return new ImageViewLoader();
	}

	public ImageViewLoader()
	{
		this(MAX_POOL_SIZE, DEFAULT_CACHE_SIZE);
	}

	public ImageViewLoader(int maxPoolSize, int maxCacheSize)
	{
		// Core and maximum sizes are equal and the queue is unbounded, so exactly maxPoolSize
		// threads serve all requests.
		this.mExecutor = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, KEEP_ALIVE, TimeUnit.MILLISECONDS, mQueue);
		// mBitmapCache is still null here. The handler must exist before setBitmapCache(), which
		// hands it the real cache on the next line.
		mHandler = new ImageLoaderHandler(mBitmapCache);
		setBitmapCache(maxCacheSize);
	}

	/**
	 * After replacement, new tasks bypass mQueue, so destroy() no longer clears them.
	 */
	public void setExecutor(Executor executor)
	{
		this.mExecutor = executor;
	}

	/**
	 * Set or reset the bitmap cache. A non-positive size disables bitmap
	 * caching.
	 *
	 * @param size
	 *            Maximal size of the bitmap cache
	 */
	public void setBitmapCache(int size)
	{
		if (size > 0) {
			mBitmapCache = new BitmapLruCache(size);
			mBitmapCacheEnabled = true;
			// The handler shares this instance, so bitmaps it caches on the UI thread are found by
			// loadImageFromCache.
			mHandler.setBitmapCache(mBitmapCache);
			mHandler.enableBitmapCache(true);
		} else {
			// mBitmapCacheEnabled guards loadImageFromCache, which would dereference this null
			// cache.
			mBitmapCache = null;
			mBitmapCacheEnabled = false;
			mHandler.setBitmapCache(null);
			mHandler.enableBitmapCache(false);
		}
	}

	/**
	 * Set or reset the file cache. Null directory or non-positive size
	 * disables file caching.
	 *
	 * @param directory
	 *            Cache directory, or null to disable file cache
	 * @param maxSize
	 *            Maximal size of the file cache, or non-positive value to
	 *            disable file cache
	 */
	public void setFileCache(String directory, long maxSize)
	{
		if (directory != null && maxSize > 0) {
			// Each fetch reads the current file cache when its task is created. Tasks already
			// queued keep the previous one.
			mFileCache = new AnuFileCache(directory, maxSize);
		} else {
			mFileCache = null;
		}
	}

	/*
	 * Load image data from given source
	 */

	public void loadImage(String source, ImageView view, ImageFetcherInterface fetcher)
	{
		loadImage(source, view, fetcher, null, null, null);
	}

	public void loadImage(String source, ImageView view, ImageFetcherInterface fetcher, ImageViewAttributes attributes,
						  BitmapEffect effect, ImageViewLoadCallbacks callbacks)
	{
		String imageTag = fetcher.getImageTag(source);
		// Each effect gets its own cache entry. For example, tag "a.png" with postfix "_blur"
		// gives key "a.png_blur".
		String cacheKey = effect != null ? imageTag + effect.getImageTagPostfix() : imageTag;
		// First check if the image has already been loaded into this
		// ImageView... (the tag alone is set from the start of a fetch, so a placeholder or a
		// failed load carries it too)
		if (view.getDrawable() != null && view.getDrawable() == mHandler.mLoaded.get(view)
				&& cacheKey.equals(view.getTag(R.id.imageViewTag))) {
			if (callbacks != null) {
				callbacks.onImageViewLoaded(source, cacheKey, view, true);
			}
			return;
		}
		// Check if the bitmap cache is already holding the bitmap...
		if (!mBitmapCacheEnabled || !loadImageFromCache(source, cacheKey, view, attributes, callbacks)) {
			fetchImage(source, view, fetcher, effect, attributes, callbacks);
		}
	}

	/**
	 * Unlike the ImageView variant, this skips the already-displayed check and goes straight to
	 * the cache.
	 */
	public void loadImage(String source, IImageView view, ImageFetcherInterface fetcher, ImageViewAttributes attributes,
						  BitmapEffect effect, ImageViewLoadCallbacks callbacks)
	{
		String imageTag = fetcher.getImageTag(source);
		String cacheKey = effect != null ? imageTag + effect.getImageTagPostfix() : imageTag;
		// Check if the bitmap cache is already holding the bitmap...
		if (!mBitmapCacheEnabled || !loadImageFromCache(source, cacheKey, view, attributes, callbacks)) {
			fetchImage(source, view, fetcher, effect, attributes, callbacks);
		}
	}

	/**
	 * Returns true only on a hit. Callers must check mBitmapCacheEnabled first, since the cache
	 * may be null.
	 */
	private boolean loadImageFromCache(String source, String cacheKey, ImageView view, ImageViewAttributes attributes,
									   ImageViewLoadCallbacks callbacks)
	{
		BitmapCacheItem cacheItem = mBitmapCache.get(cacheKey);
		if (cacheItem != null) {
			view.setImageBitmap(cacheItem.bitmap);
			view.setTag(R.id.imageViewTag, cacheKey);
			mHandler.mLoaded.put(view, view.getDrawable());
			if (attributes != null && attributes.bitmapScaleType != null) {
				view.setScaleType(attributes.bitmapScaleType);
			}
			if (callbacks != null) {
				callbacks.onImageViewLoaded(source, cacheKey, view, true);
			}
			return true;
		} else {
			return false;
		}
	}

	private boolean loadImageFromCache(String source, String cacheKey, IImageView view, ImageViewAttributes attributes,
									   ImageViewLoadCallbacks callbacks)
	{
		BitmapCacheItem cacheItem = mBitmapCache.get(cacheKey);
		if (cacheItem != null) {
			view.setImageBitmap(cacheItem.bitmap);
			view.setTag(R.id.imageViewTag, cacheKey);
			if (callbacks != null) {
				callbacks.onImageViewLoaded(source, cacheKey, view, true);
			}
			return true;
		} else {
			return false;
		}
	}

	private void fetchImage(String source, ImageView view, ImageFetcherInterface fetcher, BitmapEffect effect,
							ImageViewAttributes attributes, ImageViewLoadCallbacks callbacks)
	{
		String imageTag = fetcher.getImageTag(source);
		String cacheKey = effect != null ? imageTag + effect.getImageTagPostfix() : imageTag;
		// The tag is written before the task is queued. A later request on the same view
		// overwrites it, and this task's result is then ignored in handleMessage.
		view.setTag(R.id.imageViewTag, cacheKey);
		mHandler.mLoaded.remove(view);
		// With null attributes no placeholder is set, so the previous image stays until the result
		// arrives.
		if (attributes != null) {
			if (attributes.loadPlaceholder != null) {
				view.setImageDrawable(attributes.loadPlaceholder);
			} else if (attributes.loadPlaceholderResId > 0) {
				view.setImageResource(attributes.loadPlaceholderResId);
			} else {
				view.setImageDrawable(null);
			}
			if (attributes.placeholderScaleType != null) {
				view.setScaleType(attributes.placeholderScaleType);
			}
		}
		ImageViewRef viewRef = new ImageViewRef(view);
		// Example: at 1,000,000 ms with 5 queued tasks, the priority is 1,000,005.
		long priority = System.currentTimeMillis() + mQueue.size();
		ImageFetcher task = new ImageFetcher(source, fetcher, viewRef, attributes, effect, callbacks, mHandler,
				priority);
		// This may be null when file caching is disabled.
		task.setFileCache(mFileCache);
		mExecutor.execute(task);
	}

	private void fetchImage(String source, IImageView view, ImageFetcherInterface fetcher, BitmapEffect effect,
							ImageViewAttributes attributes, ImageViewLoadCallbacks callbacks)
	{
		String imageTag = fetcher.getImageTag(source);
		String cacheKey = effect != null ? imageTag + effect.getImageTagPostfix() : imageTag;
		view.setTag(R.id.imageViewTag, cacheKey);
		IImageViewRef viewRef = new IImageViewRef(view);
		long priority = System.currentTimeMillis() + mQueue.size();
		ImageFetcher task = new ImageFetcher(source, fetcher, viewRef, attributes, effect, callbacks, mHandler,
				priority);
		task.setFileCache(mFileCache);
		mExecutor.execute(task);
	}

	/*
	 * Utility methods for specific loading...
	 */

	public void loadImageAtUrl(String source, ImageView view)
	{
		//No attributes, callback nor post effect
		loadImage(source, view, UrlImageFetcher.getInstance(), null, null, null);
	}

	public void loadImageAtUrl(String source, ImageView view, ImageViewAttributes attributes, BitmapEffect effect,
							   ImageViewLoadCallbacks callbacks)
	{
		loadImage(source, view, UrlImageFetcher.getInstance(), attributes, effect, callbacks);
	}

	public void loadImageFile(String source, ImageView view)
	{
		//No attributes nor callback
		loadImage(source, view, new FileImageFetcher(), null, null, null);
	}

	public void loadImageFile(String filePath, ImageView view, ImageViewAttributes attributes, BitmapEffect effect,
							  ImageViewLoadCallbacks callbacks)
	{
		loadImage(filePath, view, new FileImageFetcher(), attributes, effect, callbacks);
	}

	public void loadImageFromRawData(String key, byte[] data, ImageView view, ImageViewAttributes attributes,
									 BitmapEffect effect, ImageViewLoadCallbacks callbacks)
	{
		loadImage(key, view, new DataDecodeImageFetcher(data), attributes, effect, callbacks);
	}

	public ImageRequestBuilder into(ImageView view)
	{
		return new ImageRequestBuilder(this, view);
	}

	public ImageRequestBuilder into(IImageView imageView)
	{
		return new ImageRequestBuilder(this, imageView);
	}

	/**
	 * Only tasks still waiting in mQueue are removed. Running tasks may still post results to the
	 * handler.
	 */
	public void destroy()
	{
		mQueue.clear();
		if (mBitmapCache != null)
			mBitmapCache.evictAll();
	}

	/**
	 * Helper class for attributes that define ImageView states.
	 *
	 */
	public static class ImageViewAttributes
	{

		/**
		 * Set to true to force reload the image.
		 */
		public boolean forceLoad = false;

		/**
		 * Drawable to be set as placeholder, while the image is being loaded.
		 */
		public Drawable loadPlaceholder;

		/**
		 * Resource ID to be loaded as placeholder, while the image is being
		 * loaded.
		 */
		public int loadPlaceholderResId;

		/**
		 * Drawable to be shown if fetching the image fails.
		 */
		public Drawable failPlaceholder;

		/**
		 * Resource ID to be loaded as placeholder, if image fetcher fails.
		 */
		public int failPlaceholderResId;

		/**
		 * Scale type to be applied after the bitmap has been loaded or fetched
		 * from the cache.
		 */
		public ImageView.ScaleType bitmapScaleType;

		/**
		 * Scale types to be applied on placeholder drawables.
		 */
		public ImageView.ScaleType placeholderScaleType;
	}

	/**
	 * Interface providing callback information for ImageViewLoader.
	 *
	 */
	public interface ImageViewLoadCallbacks
	{

		/**
		 * Delivers info that ImageView has been loaded with bitmap.
		 *
		 * @param key
		 *            The original image source key (e.g. url, file path, etc.)
		 * @param cacheKey
		 *            The image tag used as cache key
		 * @param view
		 *            The ImageView that has been loaded
		 * @param fromCache
		 *            TRUE if the bitmap has been loaded from bitmap cache. False
		 *            if it has been fetched.
		 */
		public void onImageViewLoaded(String key, String cacheKey, ImageView view, boolean fromCache);

		/**
		 * Variant delivered for IImageView targets.
		 */
		public void onImageViewLoaded(String key, String cacheKey, IImageView view, boolean fromCache);

		/**
		 * Delivers info that loading of the image has failed.
		 *
		 * @param key
		 *            The original image source key (e.g. url, file path, etc.)
		 * @param cacheKey
		 *            The image tag used as cache key
		 * @param view
		 *            The ImageView that failed to be loaded with bitmap.
		 */
		public void onImageViewLoadFailed(String key, String cacheKey, ImageView view);

		/**
		 * Failure variant for IImageView targets. No fail placeholder is applied to these views.
		 */
		public void onImageViewLoadFailed(String key, String cacheKey, IImageView view);

	}

}
