package com.jaldera.ellipsis.model;

/**
 *         GSON请求子类
 * 
 */
public class AppUpdate {
	/**
	 * 
	 * APKURL
	 */
	public String appFile;
	/**
	 * Read from the "data" field of UpdateData.
	 */
	public String appName;

	/**
	 * APK版本号
	 */
	public String version;
}
