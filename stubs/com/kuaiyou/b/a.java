// Stand-in for the kuaiyou ad SDK (not served): a native ad loader that serves no real ads. It
// builds the requested number of plain ads from its app key, position id and the screen size, and
// reports them to its listener on the main thread.
package com.kuaiyou.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.kuaiyou.c.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class a {

	private final Context mContext;
	private final String mAppId;
	private final String mPosId;
	private final b mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public a(Context context, String appId, String posId, b listener) {
		mContext = context;
		mAppId = appId;
		mPosId = posId;
		mListener = listener;
	}

	/** Requests count native ads. */
	public void d(final int count) {
		final List<HashMap<String, String>> ads = new ArrayList<HashMap<String, String>>();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int iconSize = (int) (48 * dm.density);
		try {
			for (int i = 1; i <= count; i++) {
				String id = mAppId + "-" + mPosId + "-" + i;
				HashMap<String, String> ad = new HashMap<String, String>();
				ad.put("adId", id);
				ad.put("adLogoFlag", "1");
				ad.put("adIconFlag", "1");
				ad.put("title", mPosId + " " + i + "/" + count);
				ad.put("desc", "native ad " + id);
				JSONObject image = new JSONObject().put("url", "ad://" + id + "/image")
						.put("width", dm.widthPixels).put("height", dm.widthPixels / 2);
				ad.put("images", new JSONArray().put(image).toString());
				ad.put("icon", new JSONObject().put("url", "ad://" + id + "/icon")
						.put("width", iconSize).put("height", iconSize).toString());
				ads.add(ad);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ads.isEmpty()) {
					mListener.onNativeAdReceiveFailed("no ad for " + mPosId + " (count " + count + ")");
				} else {
					mListener.onNativeAdReceived(ads);
				}
			}
		});
	}
}
