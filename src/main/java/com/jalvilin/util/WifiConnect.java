/*
 * Joins a network by name, password and cipher type. Connect turns Wi-Fi on if needed, removes a
 * saved configuration with the same quoted SSID, adds a fresh one built by createWifiInfo and
 * enables it. The result only reports that the system took the network and the enable request.
 */
package com.jalvilin.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 按名称、密码和加密方式连接一个 WiFi
 */
public class WifiConnect {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

	private WifiManager wifiManager;

	public WifiConnect(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/**
	 * 打开 WiFi，去掉该网络已有的配置，加入新配置并连接；系统接受连接请求时返回 true
	 */
	public boolean Connect(String SSID, String Password, WifiCipherType Type) {
		if (!wifiManager.isWifiEnabled()) {
			// setWifiEnabled returns at once, so the radio may still be starting during the calls
			// below.
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration existing = isExsits(SSID);
		if (existing != null) {
			wifiManager.removeNetwork(existing.networkId);
		}
		int netId = wifiManager.addNetwork(createWifiInfo(SSID, Password, Type));
		// addNetwork returns -1 when it refuses the configuration, and && then skips
		// enableNetwork. The true argument disables the other configured networks.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	/**
	 * Saved SSIDs are held in quotes, so the name is wrapped before comparing. The first match is
	 * returned, or null when the list is null or has no match.
	 */
	private WifiConfiguration isExsits(String SSID) {
		if (wifiManager.getConfiguredNetworks() == null) {
			return null;
		}
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			if (("\"" + SSID + "\"").equals(config.SSID)) {
				return config;
			}
		}
		return null;
	}

	private WifiConfiguration createWifiInfo(String SSID, String Password, WifiCipherType Type) {
		WifiConfiguration config = new WifiConfiguration();
		// The quotes mark the SSID and keys as text rather than hex digits, as WifiConfiguration
		// reads them.
		config.SSID = "\"" + SSID + "\"";
		if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (Type == WifiCipherType.WIFICIPHER_WEP) {
			// The password goes into WEP key slot 0, and slot 0 is chosen for transmitting.
			config.wepKeys[0] = "\"" + Password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.preSharedKey = "\"" + Password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
