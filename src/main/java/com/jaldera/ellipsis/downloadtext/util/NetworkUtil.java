/*
 * Gives the parent's no-argument isNetworkAvailable the Context signature that DownloadJob calls.
 */
package com.jaldera.ellipsis.downloadtext.util;

/**
 * The older tree's network check: the app's NetworkUtil.
 */
public class NetworkUtil extends com.jalvilin.util.NetworkUtil {

	public static boolean isNetworkAvailable(android.content.Context context) {
		return isNetworkAvailable();
	}
}
