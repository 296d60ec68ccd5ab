package com.jalvilin.entity;

/**
 *         GSON请求子类
 * 
 */
public class TrafficApp {

	/**
	 * APK包名
	 */
	private String PackName;

	/**
	 * Under Gson's default naming, the capitalized names match only capitalized JSON keys.
	 */
	private int AppId;

	/**
	 * 流量数字
	 */
	private long TrafficNum;

	public TrafficApp() {

	}

	/**
	 * AppId stays 0 with this constructor.
	 */
	public TrafficApp(String packName, long trafficNum) {
		super();
		PackName = packName;
		TrafficNum = trafficNum;
	}

	public String getPackName() {
		return PackName;
	}

	public void setPackName(String packName) {
		PackName = packName;
	}

	public long getTrafficNum() {
		return TrafficNum;
	}

	public void setTrafficNum(long trafficNum) {
		TrafficNum = trafficNum;
	}

	public int getAppId() {
		return AppId;
	}

	public void setAppId(int appId) {
		AppId = appId;
	}

}
