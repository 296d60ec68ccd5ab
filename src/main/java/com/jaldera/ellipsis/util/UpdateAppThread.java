/*
 * Makes the superclass's update download thread reachable under this package, passing the context
 * and URL straight through.
 */
package com.jaldera.ellipsis.util;

import android.content.Context;

/**
 * 旧版的更新下载线程：与 com.jalvilin.util.UpdateAppThread 相同
 */
public class UpdateAppThread extends com.jalvilin.util.UpdateAppThread {

	public UpdateAppThread(Context context, String url) {
		super(context, url);
	}
}
