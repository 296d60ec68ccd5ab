// Stand-in for the youmi ad SDK (not served): hands out a plain empty View as the banner and
// reports the request as successful on the main thread.
package net.youmi.android.normal.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerManager {

	private static BannerManager sInstance;
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private BannerManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized BannerManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BannerManager(context);
		}
		return sInstance;
	}

	public View getBannerView(final BannerViewListener listener) {
		View banner = new View(mContext);
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Always reports success for a View that shows nothing, where the real SDK
					// loads an ad and can call onRequestFailed.
					listener.onRequestSuccess();
				}
			});
		}
		return banner;
	}
}
