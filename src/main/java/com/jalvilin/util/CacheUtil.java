/*
 * Wraps the shared Universal Image Loader instance with preset DisplayImageOptions builders.
 * imageLoader always applies options(), while imageLoaderIcon lets the caller pass any of the
 * other presets. ImageLoader must be initialised with a configuration before displayImage runs.
 */
package com.jalvilin.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalvilin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CacheUtil {
	// *******************************************淡入显示***************************************************
	public static void imageLoader(String url, ImageView v) {
		// A new options object is built on every call.
		ImageLoader.getInstance().displayImage(url, v, options());
	}

	public static void imageLoaderIcon(String url, ImageView v,
			DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, v, options);
	}

	public static DisplayImageOptions options() {
		// The cache drawable is shown while loading, for an empty URI and on failure. Images are
		// scaled exactly to the view, cached in memory and on disk, and decoded as RGB_565 at two
		// bytes per pixel. The builder keeps only the last displayer set, so images fade in over
		// 100 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cache)
				.showImageForEmptyUri(R.drawable.cache)
				.showImageOnFail(R.drawable.cache)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(5))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		return options;
	}

	public static DisplayImageOptions optionsIcon() {
		// Same settings as options(); bitmapConfig is set twice to the same value.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.cache)
				.showImageForEmptyUri(R.drawable.cache)
				.showImageOnFail(R.drawable.cache)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(5))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		return options;
	}
	public static DisplayImageOptions optionsIconDownload() {
		// There is no loading placeholder, scale type or displayer, so the view keeps its current
		// content until the image arrives and library defaults apply.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.cache)
				.showImageOnFail(R.drawable.cache)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		return options;
	}
	public static DisplayImageOptions optionsFullScreen() {
		// EXACTLY_STRETCHED allows scaling up as well as down to fill the target size; no loading
		// placeholder is set.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.cache)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.cache)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		return options;
	}
}
