// Stand-in for the JPush SDK (not served): a plain push service that keeps the alias and tags it
// is given and reports success (code 0) with them to the callback on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static String sAlias;
	private static Set<String> sTags = new LinkedHashSet<String>();

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		report(callback);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		sTags = new LinkedHashSet<String>(tags);
		report(callback);
	}

	/**
	 * Always reports code 0 without contacting a server, unlike the JPush SDK, whose callback can
	 * receive error codes.
	 */
	private static void report(final TagAliasCallback callback) {
		final String alias = sAlias;
		final Set<String> tags = sTags;
		if (callback != null) {
			HANDLER.post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}
