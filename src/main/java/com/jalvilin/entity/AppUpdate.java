/*
 * Serializable update notice: APK location, app name, version, versionName and update text.
 */
package com.jalvilin.entity;

import java.io.Serializable;

/**
 *         GSON请求子类
 * 
 */
public class AppUpdate implements Serializable {
	/**
	 * 
	 * APKURL
	 */
	public String appFile;
	public String appName;

	/**
	 * APK版本号
	 */
	public String version;

	public String versionName;

	public String updateContent;
}
