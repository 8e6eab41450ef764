/*
 * LRU cache of bitmap items keyed by string, whose capacity is measured in bytes of bitmap pixel
 * data.
 */
package cz.telsavan.imageviewloader.utils;

import androidx.collection.LruCache;

public class BitmapLruCache extends LruCache<String, BitmapCacheItem> {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	protected void entryRemoved(boolean evicted, String key, BitmapCacheItem oldItem, BitmapCacheItem newItem) {
		super.entryRemoved(evicted, key, oldItem, newItem);	
	}
	
	@Override
	protected int sizeOf(String key, BitmapCacheItem item) {
		// An item without a bitmap is charged a flat 100 KiB, so it still counts against the
		// limit.
		return item.bitmap!=null ? item.bitmap.getByteCount() : 100*1024;
	}

}
