/*
 * Lists Wi-Fi scan results, each with its SSID, a security or status text and a signal icon, and
 * reuses rows through a Holder tag. The type passed to the full constructor chooses the icon set:
 * 1 uses the locked-signal drawables, 0 uses the enable-wifi drawables, and any other value keeps
 * the default icon. The one-argument constructor leaves the data unset until setDatas is called.
 */
package com.jalvilin.ui.adapter;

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
public class WifiListAdapter extends BaseAdapter{
	private List<ScanResult> datas;
	private Context context;
	private WifiManager mWifiManager;
	ConnectivityManager cm;
	private int type; 
	/**
	 * Replaces the list and gets the Wi-Fi and connectivity services from the stored context,
	 * which must already have been set by a constructor. The adapter must be notified afterward
	 * for the list to redraw.
	 */
	public void setDatas(List<ScanResult> datas) {
		this.datas = datas;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		mWifiManager.getConnectionInfo();

		cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public WifiListAdapter(Context context) {
		this.context = context;
	}
	public WifiListAdapter(Context context,List<ScanResult> list, int type) {
		this.datas = list;
		this.context = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		mWifiManager.getConnectionInfo();

		cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter built with only a context shows no rows.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wif_item, null);
			Holder holder = new Holder();
			holder.txtWifiName  =  (TextView)convertView.findViewById(R.id.wifi_name);
			holder.imgWifiLevelIco =(ImageView)convertView.findViewById(R.id.wifi_type);
			holder.txtWifiType = (TextView)convertView.findViewById(R.id.wifi_pass_type);
			convertView.setTag(holder);
		}
		
		Holder holder = (Holder) convertView.getTag();
		holder.txtWifiName.setText(datas.get(position).SSID);
		String desc = "";  
		String descOri = datas.get(position).capabilities;
		// A capabilities value of "1" means connecting and "2" means connected. Any other value is
		// checked case-insensitively for WPA-PSK and WPA2-PSK, and a network with neither is shown
		// as unprotected; for example, "[WPA2-PSK-CCMP][ESS]" gives "通过 WPA2 进行保护".
		if (descOri.equals("1")) {
			desc = "正在连接...";
		} else if (descOri.equals("2")) {
			desc = "连接成功";  
		} else {  
			if (descOri.toUpperCase().contains("WPA-PSK") && descOri.toUpperCase().contains("WPA2-PSK")) {
				desc = "WPA/WPA2";  
			} else if (descOri.toUpperCase().contains("WPA-PSK")) {
				desc = "WPA";  
			} else if (descOri.toUpperCase().contains("WPA2-PSK")) {
				desc = "WPA2";  
			}  
			if (TextUtils.isEmpty(desc)) {
				desc = "未受保护的网络";  
			} else {
				desc = "通过 " + desc + " 进行保护";  
			}  
		} 
		holder.txtWifiType.setText(desc);
		int level = datas.get(position).level;
		int imgId = R.drawable.locked_signal_level_3;
		if(type == 1){
			// The signal level, in dBm, is compared by its magnitude: above 100 maps to icon 0, 71
			// to 100 maps to icon 1, 61 to 70 maps to icon 2, and 60 or less maps to icon 3. For
			// example, -75 has magnitude 75, which gives icon 1.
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
		}
		else if(type == 0) {
			// The enable-wifi drawables use the same magnitude thresholds.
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

	public static class Holder {
		public TextView txtWifiName;
		public ImageView imgWifiLevelIco;
		public TextView txtWifiType;

	}

}
