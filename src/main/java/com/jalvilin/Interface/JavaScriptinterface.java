/*
 * Bridges a web page's JavaScript to native app downloads for one Activity. Page script calls
 * startDownload with an ad id. The method fetches that ad's app details asynchronously, parses the
 * data field into an AppMarketItem, then either toasts that the app is already installed or hands
 * it to a lazily created AppDownloadManager and opens the download-management screen. startShare
 * only logs.
 */
package com.jalvilin.Interface;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.ui.fragment.appmarket.AppManageBaseFragment;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.jaldera.providers.AppDownloadManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptinterface {
	/**
	 * Host Activity, used as the Context for the download manager, the install check, toasts and
	 * navigation.
	 */
	Activity mActivity;
	/**
	 * Created on the first startDownload and reused afterwards; it is public, so a caller may
	 * assign one beforehand.
	 */
	public AppDownloadManager appDownloadManager;

	public JavaScriptinterface(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	@JavascriptInterface
	public void startShare() {
		Log.i("InviteActivity", "准备分享");
	}
	
	@JavascriptInterface
	public void startDownload(final String url, final int adId) {
		Log.i("JavaScriptinterface", url);
		if (appDownloadManager == null) {
			appDownloadManager = new AppDownloadManager(mActivity);
		}
		// getAsyn returns before the response arrives, so this catch covers only failures while
		// building or sending the request.
		try {
			Log.i("JavaScriptinterface", "adId=" + adId);
			String apiUrl = "https://m.appmarket.example/1.b.1/apps/detail?adId=" + adId;
			Log.i("JavaScriptinterface", apiUrl);

			OkHttpClientManager.getAsyn(apiUrl,
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
						}

						@Override
						public void onResponse(String result, int status) {
							Log.i("JavaScriptinterface", "result=" + result);
							// Only status 1 is processed; any other status is logged and then
							// ignored.
							if (status == 1) {
								String json = "";
								try {
									JSONObject obj = JSONObjectInstrumentation.init(result);
									json = obj.getString("data");
								} catch (JSONException e2) {
									e2.printStackTrace();
									// A missing or malformed data field ends processing here
									// silently, with no toast.
									return;
								}
								AppMarketItem object = GsonInstrumentation.fromJson(new Gson(), json, AppMarketItem.class);
								Log.i("JavaScriptinterface", object.appName);
								// 0x00:判断当前手机是否存在该应用
								if (SystemUtil
										.isAppInstalled(mActivity, object.packageName)) {
									Toast.makeText(mActivity, "您的手机上已经安装了该软件",
											Toast.LENGTH_SHORT).show();
								} else {
									// 0x01:开始下载
									appDownloadManager.startDownload(object.appFile, adId,
													adId, object.appName,
													object.packageName,
													object.getImageIcon(),
													object.getGiveCount() + ""+"",
													"0", "1", mActivity);
									
									// Opened only after a download has started.
									Intent mIntent = new Intent(mActivity, AppManageBaseFragment.class);
									mActivity.startActivity(mIntent);
								}
							}
						}
					});

		} catch (Exception e) {
			Toast.makeText(mActivity, "下载失败,请稍后重试", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}
}
