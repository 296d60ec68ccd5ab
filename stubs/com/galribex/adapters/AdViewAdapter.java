// Stand-in for the galribex ad SDK (not served): the base of an ad network adapter. The manager
// calls initAdapter then handle; the adapter reports back through onAdReturned / onAdFailed.
package com.galribex.adapters;

import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.b;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AdViewAdapter {

	protected b ration;
	protected WeakReference<AdViewManager> adViewManagerReference;

	public void initAdapter(AdViewManager adViewManager, b ration) {
		this.ration = ration;
		adViewManagerReference = new WeakReference<AdViewManager>(adViewManager);
	}

	public void handle() {
		AdViewUtil.logInfo(getClass().getSimpleName() + " handles " + ration.aA);
	}

	protected void onAdReturned(String key, b ration, List nativeAdInfos) {
		AdViewManager manager = adViewManagerReference.get();
		if (manager != null) {
			manager.onAdReturned(key, nativeAdInfos);
		}
	}

	protected void onAdFailed(String key, b ration) {
		AdViewManager manager = adViewManagerReference.get();
		if (manager != null) {
			manager.onAdFailed(key);
		}
	}

	protected void onAdStatusChange(String key, b ration, int status) {
		AdViewUtil.logInfo(key + " status " + status);
	}
}
