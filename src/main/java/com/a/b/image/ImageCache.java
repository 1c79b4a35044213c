/*
 * Keeps decoded bitmaps in memory by string key through soft references, so the garbage collector
 * may reclaim them when memory runs low. One shared instance from getInstance holds the key table
 * and a reference queue. Cleared entries land on that queue, and put removes their keys before it
 * adds a new entry.
 */
package com.a.b.image;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ImageCache {
	private static ImageCache instance = null;
	
	private Hashtable<String, CacheEntry> cache = null;
	private ReferenceQueue<Bitmap> queue = null;
	
	/**
	 * Keeps its own key so that, once it is polled from the queue after its bitmap is cleared, the
	 * matching table entry can be found and removed.
	 */
	private class CacheEntry extends SoftReference<Bitmap> {
		private String key = null;

		public CacheEntry(Bitmap bitmap, ReferenceQueue<? super Bitmap> q,
				String key) {
			super(bitmap, q);
			this.key = key;
		}
	}

	private ImageCache() {
		cache = new Hashtable<String, CacheEntry>();
		queue = new ReferenceQueue<Bitmap>();
	}
	
	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}
	
	/**
	 * Returns null for a null key, for a missing key, or for an entry whose bitmap has already
	 * been reclaimed.
	 */
	public Bitmap get(String key) {
		Bitmap bitmap = null;
		if (key != null && cache.containsKey(key)) {
			SoftReference<Bitmap> ref = cache.get(key);
			bitmap = ref.get();
		}
		
		return bitmap;
	}

	public void put(String key, Bitmap bitmap) {
		purgeCleared();
		cache.put(key, new CacheEntry(bitmap, queue, key));
	}
	
	@SuppressWarnings("unchecked")
	private void purgeCleared() {
		CacheEntry ref = null;
		
		// poll never blocks; the loop drains only the entries already cleared.
		while ((ref = (CacheEntry)queue.poll()) != null) {
			cache.remove(ref.key);
		}
	}

}
