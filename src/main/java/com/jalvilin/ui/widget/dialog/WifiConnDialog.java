/*
 * Shows a scanned network's name and signal strength and takes a password. On OK it connects
 * through WifiConnect, choosing the cipher from the scan's capabilities string. Both buttons close
 * the dialog, but for OK, connect runs first and synchronously on the main thread. The caller's
 * WifiConnectState hears StartConnet before the attempt and finishConncet(0) after an accepted
 * one. OnNetworkChangeInterface hears onNetWorkConnect or onNetWorkDisConnect, and a toast reports
 * the result.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.Interface.OnNetworkChangeInterface;
import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.util.WifiConnect;

/**
 * 连接加密的 WiFi：输入密码后通过 WifiConnect 连接，连接请求被接受时把名称和密码存入 tb_wifi
 */
public class WifiConnDialog extends Dialog implements View.OnClickListener {

	/**
	 * 连接过程的回调：开始连接、连接完成
	 */
	public interface WifiConnectState {
		void StartConnet();

		/**
		 * Within this class the only value passed is 0, and only after WifiConnect accepted the
		 * connection.
		 */
		void finishConncet(int type);
	}

	/**
	 * The scan entry supplies both the SSID to join and the capabilities used to pick the cipher.
	 * It must be non-null before onCreate.
	 */
	private ScanResult mScanResult;
	private WifiConnectState mConnectState;
	private OnNetworkChangeInterface mOnNetworkChangeListener;
	private EditText password;

	public WifiConnDialog(Context context, int theme, ScanResult scanResult,
			WifiConnectState connectState, OnNetworkChangeInterface onNetworkChangeListener) {
		super(context, theme);
		mScanResult = scanResult;
		mConnectState = connectState;
		mOnNetworkChangeListener = onNetworkChangeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_conn_dialog);
		((TextView) findViewById(R.id.wifi_conn_name)).setText(mScanResult.SSID);
		((TextView) findViewById(R.id.wifi_conn_signal)).setText("信号强度：" + mScanResult.level + "dBm");
		password = (EditText) findViewById(R.id.wifi_conn_password);
		findViewById(R.id.wifi_conn_cancel).setOnClickListener(this);
		findViewById(R.id.wifi_conn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The typed password is read only on OK. Cancel goes straight to dismiss.
		if (v.getId() == R.id.wifi_conn_ok) {
			connect(password.getText().toString());
		}
		dismiss();
	}

	private void connect(String pwd) {
		WifiConnect.WifiCipherType type;
		// Upper-casing makes the test case-insensitive, and WPA is tested before WEP. For example,
		// "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" picks WPA. Only a string naming neither falls
		// through to no password.
		if (mScanResult.capabilities.toUpperCase().contains("WPA")) {
			type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
		} else if (mScanResult.capabilities.toUpperCase().contains("WEP")) {
			type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
		} else {
			type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
		}
		String ssid = mScanResult.SSID;
		// The listener is told before the WifiManager calls, so it can show progress while they
		// run.
		mConnectState.StartConnet();
		WifiManager wifiManager = (WifiManager) getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// True means the system accepted the new configuration and the enable request, not that
		// the link is already up. The name and password are stored only in that case.
		if (new WifiConnect(wifiManager).Connect(ssid, pwd, type)) {
			Data.mOperateWifiDate.insert(ssid, pwd);
			mConnectState.finishConncet(0);
			mOnNetworkChangeListener.onNetWorkConnect();
			Toast.makeText(getContext(), "连接成功！", Toast.LENGTH_SHORT).show();
		} else {
			mOnNetworkChangeListener.onNetWorkDisConnect();
			Toast.makeText(getContext(), "连接失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
