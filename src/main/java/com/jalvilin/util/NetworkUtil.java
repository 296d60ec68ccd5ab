/*
 * Checks connectivity through the system ConnectivityManager reached from the application context,
 * and loads the user's traffic figures. isNetworkAvailable and networkType read the current
 * network state synchronously, and getAccessToken starts a GetAccesstoken thread. getTrafficResult
 * sends an asynchronous GET, parses the nested data object, rounds each figure to two decimals and
 * writes the results into static fields of Data. After that write it calls
 * UserDefinedFragment.notice and animates HomeFragment's progress bar up to the remainder, so
 * those static fields are the state shared with the UI.
 */
package com.jalvilin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Data;
import com.jalvilin.ui.fragment.HomeFragment;
import com.jalvilin.ui.fragment.UserDefinedFragment;
import com.jalvilin.util.network.GetAccesstoken;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 关于网络的工具类
 * 例如网络是否连接
 */
public class NetworkUtil {
	
	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable() {
		Context context = JalvilinApplication.getContext();
		
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false;
		if (conn != null) {
			// Returns true at the first reported network in CONNECTED state; false comes back when
			// none is connected, or when the manager or the list is null or empty.
			NetworkInfo[] info = conn.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					Log.i("tag", i + "===状态===" + info[i].getState());
					Log.i("tag", i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return result;
	}
	

	/**
	 * 获取当前网络类型
	 * @return 0：没有网络  1：移动网络  2：WIFI网络
	 */
	public static int networkType() {
		Context context = JalvilinApplication.getContext();
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(connectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(connectivityManager.TYPE_WIFI);
		// Mobile is checked first, so a device with both mobile and Wi-Fi connected reports 1;
		// Wi-Fi alone gives 2 and neither gives 0.
		if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
			netType = 1;
			Log.v("网络连接","当前为移动连接");
			}else if(wifiNetworkInfo.isConnected()){
				netType = 2;
				Log.v("网络连接","当前为WIFI连接");
			}
		return netType;
	}
	
	/**
	 * 设置网络接口的Access Token
	 * @param context
	 */
	public static void getAccessToken(Context context){
		new GetAccesstoken(context).start();
	}

	/**
	 * 获取当前用户流量信息接口
	 */
	public static void getTrafficResult(Context context){
		String path = "http://m.service.example/1.b.1/traffic/get";
		// The callback runs later; only status 1 counts as success, and any other status or an
		// error leaves every Data field unchanged.
		OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}
			@Override
			public void onResponse(String result,int status) {
				if(status==1){
					try {
						JSONObject trafficResult = JSONObjectInstrumentation.init(result);
						String data = trafficResult.getString("data");
						JSONObject dataJson = JSONObjectInstrumentation.init(data);
						double freecnt = dataJson.getDouble("createFreeCount");
						// BigDecimal.valueOf uses the double's shortest decimal string before
						// rounding half up, so 1.005 becomes 1.01 rather than 1.0.
						double freeflow = BigDecimal.valueOf(freecnt).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						double givecnt = dataJson.getDouble("createGiveCount");
						double giveflow = BigDecimal.valueOf(givecnt).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						double convertflow = dataJson.getDouble("exchangeCount");
						double convert = BigDecimal.valueOf(convertflow).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						double batteryFreeCount= dataJson.getDouble("batteryFreeCount");
						double batteryFree= BigDecimal.valueOf(batteryFreeCount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						double batteryGiveCount= dataJson.getDouble("batteryGiveCount");
						double batteryGive= BigDecimal.valueOf(batteryGiveCount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						// Sums the two already rounded battery figures; unlike flowRemainder, this
						// sum is not rounded again.
						Data.batteryCount=batteryFree+batteryGive;
						Data.totalFreeCount = Data.createFreeCount = freeflow;
						Data.createGiveCount = giveflow;
						// Remainder is free plus gift minus exchanged, rounded again because
						// double arithmetic can leave extra digits; e.g. 10.5 + 3.25 - 4.1 gives
						// 9.65.
						Data.flowRemainder = new BigDecimal(freeflow+giveflow-convert)
								.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						Data.exchangeFlow = convert;
						// notice is called only after all Data fields above have been written.
						UserDefinedFragment.notice();
						new Thread(new Runnable(){
							int progress = 0;
							@Override
							public void run() {
								// Steps the bar by 5 every 30 ms while it stays at or below the
								// remainder, then sets the truncated exact value; e.g. a remainder
								// of 12.7 shows 0, 5, 10 and then 12.
								while (progress <= Data.flowRemainder) {
									HomeFragment.progressBar.setProgress(progress);
									progress += 5;
									try {
										Thread.sleep(30);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								HomeFragment.progressBar.setProgress((int) Data.flowRemainder);
							}
						}).start();

					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
