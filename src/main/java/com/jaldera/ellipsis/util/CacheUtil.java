/*
 * Loads images into ImageView instances through the shared Universal Image Loader singleton, with
 * three preset option sets. Callers either use imageLoader, which applies options(), or pass any
 * options to imageLoaderIcon, typically optionsIcon() or optionsIconDownload().
 */
package com.jaldera.ellipsis.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalvilin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CacheUtil {
	
	@SuppressWarnings("deprecation")
	public static void imageLoader(String path, ImageView img){
		// Each call builds a fresh options object, and the library handles fetching, caching and
		// showing placeholders.
		ImageLoader.getInstance().displayImage(path, img, options());
	}
	
	/**
	 * 标题icon图标
	 * @param path
	 * @param img
	 * @param options
	 */
	public static void imageLoaderIcon(String path, ImageView img,DisplayImageOptions options){
		ImageLoader.getInstance().displayImage(path, img, options);
	}

	@SuppressWarnings("deprecation")
	public static DisplayImageOptions options(){
		// The same cache drawable covers loading, an empty URI and a failed decode, so the view is
		// never left blank. RGB_565 stores two bytes per pixel instead of four, halving bitmap
		// memory at the cost of alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
														.showImageOnLoading(R.drawable.cache) //设置图片下载期间显示的图片
														.showImageForEmptyUri(R.drawable.cache) //设置图片Uri为空或是错误的时候显示的图片
														.showImageOnFail(R.drawable.cache) //设置图片加载/解码过程中错误时候显示的图片
														.imageScaleType(ImageScaleType.EXACTLY)
														.cacheInMemory(true) //设置下载的图片是否缓存在内存中
														.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
														.bitmapConfig(Bitmap.Config.RGB_565)
														.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
														.displayer(new FadeInBitmapDisplayer(100)).build(); // 图片渐入
		return options;
	}
	
	public static DisplayImageOptions optionsIcon(){
		// Matches options() setting for setting, including the rounded-corner and fade-in
		// displayer calls.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
														.bitmapConfig(Bitmap.Config.RGB_565)
														.showImageOnLoading(R.drawable.cache) //设置图片下载期间显示的图片
														.showImageForEmptyUri(R.drawable.cache) //设置图片Uri为空或是错误的时候显示的图片
														.showImageOnFail(R.drawable.cache) //设置图片加载/解码过程中错误时候显示的图片
														.imageScaleType(ImageScaleType.EXACTLY)
														.cacheInMemory(true) //设置下载的图片是否缓存在内存中
														.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
														.bitmapConfig(Bitmap.Config.RGB_565)
														.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
														.displayer(new FadeInBitmapDisplayer(100)).build(); // 图片渐入
		return options;
	}
	
	public static DisplayImageOptions optionsIconDownload(){
		// A leaner set with no loading placeholder, no scale type and no displayer, so the image
		// appears as decoded while still being cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
														.bitmapConfig(Bitmap.Config.RGB_565)
														.showImageForEmptyUri(R.drawable.cache) //设置图片Uri为空或是错误的时候显示的图片
														.showImageOnFail(R.drawable.cache) //设置图片加载/解码过程中错误时候显示的图片
														.cacheInMemory(true) //设置下载的图片是否缓存在内存中
														.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
														.build();
		return options;
	}
}
