/*
 * Application subclass that stores itself in a static field in onCreate, so getInstance and
 * getContext work from anywhere afterwards. It also writes the screen width into ConstantData and
 * starts the image loader with its default settings. getDownloadManager builds a single
 * DownloadManager under the instance lock, so concurrent first calls still share one object.
 */
package com.jalvilin.app;

import android.app.Application;
import android.content.Context;

import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.download.text.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口，保存全局上下文
 */
public class JalvilinApplication extends Application {

	private static JalvilinApplication instance;
	private DownloadManager mDownloadManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ConstantData.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// CacheUtil 显示图片前需要初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static JalvilinApplication getInstance() {
		return instance;
	}

	/** The download engine, made on first use (it queues again what an earlier run left). */
	public synchronized DownloadManager getDownloadManager() {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(this);
		}
		return mDownloadManager;
	}

	public static Context getContext() {
		// Throws NullPointerException if called before onCreate has set instance.
		return instance.getApplicationContext();
	}
}
