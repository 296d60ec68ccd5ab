/*
 * Asks ConnectivityManager for the Wi-Fi network's info. It returns true only when that info
 * exists and reports connected, so a device without Wi-Fi gives false.
 */
package com.jalvilin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * WiFi 状态工具类
 */
public class WifiUtil {

	/**
	 * 当前是否已连上 WiFi
	 */
	public static boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
