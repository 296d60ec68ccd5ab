/*
 * Plain bean for one installed-app row, holding label, icon, package name, size text and name
 * behind getters and setters.
 */
package com.jalvilin.entity;

import android.graphics.drawable.Drawable;

/**
 * 已安装的应用（卸载管理列表的一行）
 */
public class AppManage {
	private String appLabel;
	/**
	 * Holds the Drawable itself, so each row keeps its icon in memory for as long as the object is
	 * referenced.
	 */
	private Drawable appIcon;
	private String pkgName;
	/** 安装包大小，单位M */
	private String appSize;
	private String appName;

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
