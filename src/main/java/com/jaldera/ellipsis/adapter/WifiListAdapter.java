/*
 * Shows Wi-Fi scan results as list rows with the SSID, a security or connection-status text and a
 * signal-strength icon. Row views are reused through the Holder kept in each row's tag. The type
 * field picks between locked and open icon sets. Results come in through the three-argument
 * constructor or through setDatas, which also looks up the Wi-Fi and connectivity services.
 */
package com.jaldera.ellipsis.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;

import java.util.List;

@SuppressLint("DefaultLocale")
public class WifiListAdapter extends BaseAdapter {
	private List<ScanResult> datas;
	private Context context;
	private WifiManager mWifiManager;
	// 1: 加锁信号图标, 0: 开放信号图标
	private int type;
	ConnectivityManager cm;

	public static class Holder {
		public TextView txtWifiName;
		public ImageView imgWifiLevelIco;
		public TextView txtWifiType;
	}

	public void setDatas(List<ScanResult> datas) {
		this.datas = datas;
		this.mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.getConnectionInfo();
		cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Type keeps its default 0 here, so getView uses the open-network icons, and datas stays null,
	 * making getCount report 0 until setDatas.
	 */
	public WifiListAdapter(Context context) {
		this.context = context;
	}

	public WifiListAdapter(Context context, List<ScanResult> datas, int type) {
		super();
		this.datas = datas;
		this.context = context;
		this.mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.getConnectionInfo();
		cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.type = type;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wif_item, null);
			holder = new Holder();

			holder.txtWifiName = (TextView) convertView
					.findViewById(R.id.wifi_name);
			holder.imgWifiLevelIco = (ImageView) convertView
					.findViewById(R.id.wifi_type);
			holder.txtWifiType = (TextView) convertView
					.findViewById(R.id.wifi_pass_type);

			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();

		holder.txtWifiName.setText(datas.get(position).SSID);

		// 获取加密类型
		String desc = "";
		String descOri =datas.get(position).capabilities;
		// A capabilities value of exactly 1 or 2 is shown as a connecting or connected status
		// instead of a security type.
		if (descOri.equals("1")) {
			desc = "正在连接...";
		} else if (descOri.equals("2")) {
			desc = "连接成功";
		} else {
			// Matching runs on the upper-cased string: [WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS] contains
			// both tokens and gives WPA/WPA2, while a WPA2-only string lacks WPA-PSK and gives
			// WPA2.
			if (descOri.toUpperCase().contains("WPA-PSK")
					&& descOri.toUpperCase().contains(
							"WPA2-PSK")) {
				desc = "WPA/WPA2";
			} else if (descOri.toUpperCase().contains(
					"WPA-PSK")) {
				desc = "WPA";
			} else if (descOri.toUpperCase().contains(
					"WPA2-PSK")) {
				desc = "WPA2";
			}

			// When neither PSK token is found, the row gets the unprotected-network label;
			// otherwise the type name is wrapped in the protected-by phrase.
			if (TextUtils.isEmpty(desc)) {
				desc = "未受保护的网络";
			} else {
				desc = "通过 " + desc + " 进行保护";
			}
		}

		holder.txtWifiType.setText(desc);

		int level = datas.get(position).level;
		// This default is kept when type is neither 0 nor 1.
		int imgId = R.drawable.locked_signal_level_3;

		if (type == 1) {
			// Buckets by the magnitude of level: above 100 gives icon 0, 71 to 100 gives icon 1,
			// 61 to 70 gives icon 2, and 60 or less gives icon 3; level -75 gives 75 and icon 1.
			if (Math.abs(level) > 100) {
				imgId = R.drawable.locked_signal_level_0;
			} else if (Math.abs(level) > 80) {
				imgId = R.drawable.locked_signal_level_1;
			} else if (Math.abs(level) > 70) {
				imgId = R.drawable.locked_signal_level_1;
			} else if (Math.abs(level) > 60) {
				imgId = R.drawable.locked_signal_level_2;
			} else {
				imgId = R.drawable.locked_signal_level_3;
			}
		} else if (type == 0) {

			// Uses the same thresholds as the locked set, applied to the open-network icons.
			if (Math.abs(level) > 100) {
				imgId = R.drawable.enable_wifi_animation_0;
			} else if (Math.abs(level) > 80) {
				imgId = R.drawable.enable_wifi_animation_1;
			} else if (Math.abs(level) > 70) {
				imgId = R.drawable.enable_wifi_animation_1;
			} else if (Math.abs(level) > 60) {
				imgId = R.drawable.enable_wifi_animation_2;
			} else {
				imgId = R.drawable.enable_wifi_animation_3;
			}
		}

		holder.imgWifiLevelIco.setImageResource(imgId);

		return convertView;
	}
}
