/*
 * Holds bitmaps in two process-wide static maps, one for single images and one for image arrays,
 * each keyed by a string and wrapped in soft references so the runtime may reclaim them under
 * memory pressure. Each getter, setter, has-check and clear works on only its own map.
 */
package com.sytalix.android.common;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

/**
 * First, just use the static value as a Bitmap pooler
 */
public class ImageCache  {
	/**
	 * Keys are held weakly, so an entry can vanish once no other strong reference to the key
	 * string remains.
	 */
	private static WeakHashMap<String, SoftReference<Bitmap>> cache = new WeakHashMap<String, SoftReference<Bitmap>>();
	private static WeakHashMap<String, SoftReference<Bitmap[]>> caches = new WeakHashMap<String, SoftReference<Bitmap[]>>();
	
	public static Bitmap getImage(String key) {
		Bitmap result = null;
		if (cache.containsKey(key)) {
			SoftReference<Bitmap> ref = cache.get(key);
			if (ref != null) {
				result = ref.get();
			}
		}
		
		return result;
	}
	
	public static Bitmap[] getImages(String key) {
		Bitmap[] result = null;
		if (caches.containsKey(key)) {
			SoftReference<Bitmap[]> ref = caches.get(key);
			if (ref != null) {
				result = ref.get();
			}
		}
		
		return result;
	}
	
	public static void setImage(String key, Bitmap value) {
		cache.put(key, new SoftReference<Bitmap>(value));
	}

	public static void setImages(String key, Bitmap[] values) {
		caches.put(key, new SoftReference<Bitmap[]>(values));
	}
	
	/**
	 * True only means the key is present; the soft reference may already be cleared, so getImage
	 * can still return null.
	 */
	public static boolean hasImage(String key) {
		return cache.containsKey(key);
	}

	public static boolean hasImages(String key) {
		return caches.containsKey(key);
	}
		
	public static void clear() {
		cache.clear();
	}

	public static void clears() {
		caches.clear();
	}
}
