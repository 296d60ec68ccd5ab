// Stand-in for the umeng analytics SDK (not served): an analytics service that records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Both calls are empty here, unlike umeng, where onResume and onPause start and end a session.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
