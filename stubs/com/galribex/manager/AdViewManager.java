// Stand-in for the galribex ad SDK (not served): loads the native ad adapters the way the SDK does
// (by class name, through their static load(a)), hands a request to each, and keeps the native ads
// they return under the request's key.
package com.galribex.manager;

import android.app.Activity;
import android.content.Context;

import com.galribex.a;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewManager {

	private static final String[] ADAPTERS = { "com.galribex.natives.adapter.AdViewBIDAdapter" };
	private static final Map<String, Context> sContexts = new HashMap<String, Context>();

	private final a mRegister = new a();
	private final Map<String, Integer> mAdCounts = new HashMap<String, Integer>();
	private final Map<String, List> mNativeAds = new HashMap<String, List>();

	public AdViewManager() {
		for (String name : ADAPTERS) {
			try {
				Class.forName(name).getMethod("load", a.class).invoke(null, mRegister);
			} catch (ReflectiveOperationException e) {
				AdViewUtil.logInfo("no adapter " + name + ": " + e);
			}
		}
	}

	public static Context getAdRationContext(String key) {
		return sContexts.get(key);
	}

	public int getAdCount(String key) {
		Integer count = mAdCounts.get(key);
		return count == null ? 0 : count;
	}

	/** Asks each loaded native adapter for count ads of the network app key and position id. */
	public void requestNativeAd(Activity activity, String key, String appKey, String posId, int count) {
		sContexts.put(key, activity);
		mAdCounts.put(key, count);
		for (Map.Entry<String, Class<?>> entry : mRegister.getAdapters().entrySet()) {
			if (!entry.getKey().endsWith("_native")) {
				continue;
			}
			try {
				AdViewAdapter adapter = (AdViewAdapter) entry.getValue().getDeclaredConstructor().newInstance();
				adapter.initAdapter(this, new b(key, appKey, posId));
				adapter.handle();
			} catch (ReflectiveOperationException e) {
				AdViewUtil.logInfo("adapter " + entry.getKey() + " failed: " + e);
			}
		}
	}

	/** The NativeAdInfo rows returned for key; empty after a failure, null before any answer. */
	public List getNativeAdList(String key) {
		return mNativeAds.get(key);
	}

	public void onAdReturned(String key, List nativeAdInfos) {
		mNativeAds.put(key, nativeAdInfos);
	}

	public void onAdFailed(String key) {
		mNativeAds.put(key, new ArrayList());
	}
}
