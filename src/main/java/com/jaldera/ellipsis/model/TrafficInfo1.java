/*
 * Per-app traffic record: received and transmitted counts for mobile and Wi-Fi, with package and
 * app name.
 */
package com.jaldera.ellipsis.model;

/**
 *         GSON请求子类
 * 
 */
public class TrafficInfo1 {
	public long mobileRx;
	public long mobileTx;
	public String packageName;
	public long wifiRx;
	public long wifiTx;
	public String appName;
}
