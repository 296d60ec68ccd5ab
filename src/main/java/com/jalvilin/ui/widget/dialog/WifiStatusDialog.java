/*
 * Shows details of the network the device is joined to. The name and signal come from the
 * ScanResult passed in, while link speed and IP come from WifiManager's current connection, read
 * once in onCreate. Disconnect asks WifiManager to drop the link and tells the listener. Both
 * buttons close the dialog.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvilin.Interface.OnNetworkChangeInterface;
import com.jalvilin.R;

/**
 * 已连接 WiFi 的详情：名称、信号、速度、IP 地址；可断开连接
 */
public class WifiStatusDialog extends Dialog implements View.OnClickListener {
	private ScanResult mScanResult;
	private OnNetworkChangeInterface mOnNetworkChangeListener;
	private WifiManager wifiManager;

	public WifiStatusDialog(Context context, int theme, ScanResult scanResult,
			OnNetworkChangeInterface onNetworkChangeListener) {
		super(context, theme);
		mScanResult = scanResult;
		mOnNetworkChangeListener = onNetworkChangeListener;
		// The application context's WifiManager is fetched once in the constructor and shared by
		// onCreate and onClick.
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_status_dialog);
		WifiInfo info = wifiManager.getConnectionInfo();
		// getIpAddress packs the IPv4 address into an int with the first octet in the lowest byte,
		// so the bytes are printed low to high. For example, 0x0101A8C0 prints as 192.168.1.1.
		int ip = info.getIpAddress();
		((TextView) findViewById(R.id.wifi_status_name)).setText(mScanResult.SSID);
		((TextView) findViewById(R.id.wifi_status_signal)).setText("信号强度：" + mScanResult.level + "dBm");
		((TextView) findViewById(R.id.wifi_status_speed)).setText("连接速度：" + info.getLinkSpeed() + "Mbps");
		((TextView) findViewById(R.id.wifi_status_ip)).setText("IP 地址：" + (ip & 0xFF) + "."
				+ (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF));
		findViewById(R.id.wifi_status_disconnect).setOnClickListener(this);
		findViewById(R.id.wifi_status_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wifi_status_disconnect) {
			wifiManager.disconnect();
			// The listener is told at once, without waiting for the system to report the link
			// down.
			mOnNetworkChangeListener.onNetWorkDisConnect();
		}
		dismiss();
	}
}
