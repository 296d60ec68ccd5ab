// Stand-in for the galribex ad SDK (not served): its log.
package com.galribex.util;

import android.util.Log;

public class AdViewUtil {

	public static void logInfo(String msg) {
		Log.i("AdView", msg);
	}
}
