package com.jalvilin.app;

import android.app.Application;
import android.content.Context;

import com.jaldera.ellipsis.constant.ConstantData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口，保存全局上下文
 */
public class JalvilinApplication extends Application {

	private static JalvilinApplication instance;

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

	public static Context getContext() {
		return instance.getApplicationContext();
	}
}
