/*
 * A thin wrapper over the application's WifiManager. It requests scans, returns the last results,
 * checks whether a scan entry is the current connection, and delegates connecting to a new
 * WifiConnect on each call.
 */
package com.jalvilin.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WiFi 管理：扫描、列表、判断是否已连接、连接
 */
public class WifiAdmin {
	private WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * This only requests a scan. getWifiList returns whatever results the system holds, which may
	 * be older than this request.
	 */
	public void startScan() {
		wifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return wifiManager.getScanResults();
	}

	/**
	 * 当前连接的是否就是这个网络
	 */
	public boolean isConnect(ScanResult result) {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return false;
		}
		String ssid = info.getSSID();
		// getSSID may return the name wrapped in quotes, so both forms are compared. For a result
		// named Home, both "\"Home\"" and "Home" match.
		return ssid.equals("\"" + result.SSID + "\"") || ssid.equals(result.SSID);
	}

	/**
	 * 连接不需要密码的网络
	 */
	public boolean connectSpecificAP(ScanResult result) {
		// The password is empty and the cipher is NOPASS, so this suits only open networks.
		return connect(result.SSID, "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
	}

	public boolean connect(String SSID, String Password, WifiConnect.WifiCipherType Type) {
		return new WifiConnect(wifiManager).Connect(SSID, Password, Type);
	}
}
