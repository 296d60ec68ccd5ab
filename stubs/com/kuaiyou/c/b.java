// Stand-in for the kuaiyou ad SDK (not served): what its native ad loader reports to.
package com.kuaiyou.c;

import java.util.List;

public interface b {
	/** Each element is a HashMap of String values: adId, adLogoFlag, adIconFlag, title, desc, images, icon. */
	void onNativeAdReceived(List nativeAdList);

	void onNativeAdReceiveFailed(String msg);

	void onDownloadStatusChange(int status);
}
