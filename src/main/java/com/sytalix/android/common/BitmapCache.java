/*
 * Backs Volley's ImageLoader with the static ImageCache, so all BitmapCache instances share one
 * set of images keyed by URL.
 */
package com.sytalix.android.common;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * VolleyのImageLoader用キャッシュ（ImageCacheに保持）
 */
public class BitmapCache implements ImageLoader.ImageCache {

	@Override
	public Bitmap getBitmap(String url) {
		return ImageCache.getImage(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		ImageCache.setImage(url, bitmap);
	}
}
