/*
 * Holds one app's package name, display name, id and traffic count, with Gson filling fields by
 * name; the two-argument constructor sets only package name and traffic count, leaving appName
 * null and at 0.
 */
package com.jalvilin.entity;

/**
 *         GSON请求子类
 * 
 */
public class TrafficApp {

	/**
	 * APK包名
	 */
	public String packName;

	public String appName;

	public int appId;

	/**
	 * 流量数字
	 */
	public long trafficNum;

	public long at;

	public TrafficApp() {

	}

	/**
	 * AppId stays 0 with this constructor.
	 */
	public TrafficApp(String packName, long trafficNum) {
		super();
		this.packName = packName;
		this.trafficNum = trafficNum;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	/**
	 * trafficNum is a long, so counts beyond the int range are kept without overflow.
	 */
	public long getTrafficNum() {
		return trafficNum;
	}

	public void setTrafficNum(long trafficNum) {
		this.trafficNum = trafficNum;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

}
