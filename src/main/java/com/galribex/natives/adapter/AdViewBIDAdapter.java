/*
 * Turns an ad SDK's results into NativeAdInfo lists, and reports them, failures and download
 * status changes through the AdViewAdapter base methods. initAdapter must run before handle,
 * because handle uses the key and Activity that initAdapter stores. handle builds the SDK object
 * from that Activity, ration.key, ration.key2 and this adapter, then passes it the manager's ad
 * count for the key. Received ads arrive as a list of HashMaps, which toNativeInfoList converts
 * before onAdReturned gets them.
 */
package com.galribex.natives.adapter;

import android.app.Activity;

import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.kuaiyou.b.a;
import com.kuaiyou.c.b;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdViewBIDAdapter extends AdViewAdapter implements b {

	private String key;
	private Activity activity;

	private a adNative;

	/**
	 * Passes the key networkType() plus "_native", that is "998_native", together with this class
	 * to adManager. This happens only when the class of adNative can be loaded by name; otherwise
	 * the exception is printed and nothing is passed.
	 */
	public static void load(com.galribex.a adManager) {
		try {
			Class<?> aClass = Class.forName("com.kuaiyou.b.a");
			if(aClass != null){
				adManager.a(AdViewBIDAdapter.networkType() + "_native",
						AdViewBIDAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}

	}

	private static int networkType() {
		return 998;
	}

	public AdViewBIDAdapter() {
	}

	@Override
	public void handle() {
		super.handle();
		// 广告->初始化
		adNative = new a(activity, ration.key,
				ration.key2, this);
		adNative.d(adViewManagerReference.get().getAdCount(key));
	}

	@Override
	public void initAdapter(AdViewManager adViewManager,
			com.galribex.util.obj.b ration) {
		super.initAdapter(adViewManager, ration);
		key = ration.aA;
		// The context stored for the key is cast to Activity, so a non-Activity context throws
		// ClassCastException here.
		activity = (Activity) AdViewManager.getAdRationContext(key);
	}

	@Override
	public void onDownloadStatusChange(int status) {
		super.onAdStatusChange(key, ration, status);
	}

	@Override
	public void onNativeAdReceiveFailed(String msg) {
		try {
			AdViewUtil.logInfo("AdviewBID failure, ErrorCode=" + msg);
			super.onAdFailed(key, ration);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onNativeAdReceived(List nativeAdList) {
		try {
			// Exceptions are printed and not rethrown. A conversion failure still reaches
			// onAdReturned, with a null list.
			super.onAdReturned(key, ration, toNativeInfoList(nativeAdList));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one NativeAdInfo per map, in order; each item carries the current ration and shares
	 * adNative as its origin. adId and both flags are copied even when absent (as null), while
	 * desc and title are set only if present. Any exception, such as an entry that is not a
	 * HashMap or a value of the wrong type, discards the partial list and returns null. An empty
	 * input gives an empty list.
	 */
	public List toNativeInfoList(List nativeAdList) {
		List resultList = new ArrayList<>();
		try {
			for (int i = 0; i < nativeAdList.size(); i++) {
				HashMap map = (HashMap) nativeAdList.get(i);
				NativeAdInfo item = new NativeAdInfo();
				item.setRation(ration);
				item.setOrigin(adNative);
				item.setId((String) map.get("adId"));
				item.setAdLogoFlag((String) map.get("adLogoFlag"));
				item.setAdIconFlag((String) map.get("adIconFlag"));

				AdViewUtil.logInfo("desc " + map.containsKey("desc"));
				if (map.containsKey("desc")) {
					item.setDescription((String) map.get("desc"));
				}
				AdViewUtil.logInfo("title " + map.containsKey("title"));
				if (map.containsKey("title")) {
					item.setTitle((String) map.get("title"));
				}
				JSONArray jaImages;
				JSONObject jo;
				if (map.containsKey("images")) {
					// The images value is JSON array text, and only its first element is read.
					// [{"url":"u","width":320,"height":50}] sets image URL u, width 320 and height
					// 50; an empty array sets none of them.
					jaImages = JSONArrayInstrumentation.init((String) map.get("images"));
					if (jaImages != null && jaImages.length() > 0) {
						jo = (JSONObject) jaImages.get(0);
						if (jo.has("url")) {
							item.setImageUrl(jo.getString("url"));
						}
						if (jo.has("height")) {
							item.setImageHeight(jo.getInt("height"));
						}
						if (jo.has("width")) {
							item.setImageWidth(jo.getInt("width"));
						}
					}

				}
				AdViewUtil.logInfo("icon " + map.containsKey("icon"));
				if (map.containsKey("icon")) {
					jo = JSONObjectInstrumentation.init((String) map.get("icon"));
					if (jo.has("url")) {
						item.setIconUrl(jo.getString("url"));
					}
					if (jo.has("height")) {
						item.setIconHeight(jo.getInt("height"));
					}
					if (jo.has("width")) {
						item.setIconWidth(jo.getInt("width"));
					}
				}

				resultList.add(item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			resultList = null;
		}

		return resultList;
	}

}
