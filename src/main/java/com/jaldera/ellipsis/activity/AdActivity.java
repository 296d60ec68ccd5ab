/*
 * Shows a banner ad with a line naming the app that is about to open, then launches that app.
 * initWidget reads packageName, fills the label and adds the banner. Whether the banner request
 * succeeds or fails, openApp is posted on the activity's handler 3 seconds later. openApp starts
 * the app and finishes the activity, and onDestroy drops any launch still pending.
 */
package com.jaldera.ellipsis.activity;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.ui.activity.BaseActivity;
import com.jalvilin.util.SystemUtil;

import net.youmi.android.normal.banner.BannerManager;
import net.youmi.android.normal.banner.BannerViewListener;

/**
 * 打开应用前的广告页：显示广告条，广告请求结束3秒后打开 packageName 对应的应用
 */
public class AdActivity extends BaseActivity {

	private static final int AD_TIME = 3000;
	private String packageName;
	/**
	 * Set on the first openApp run so that a later run, from a second posted callback, does
	 * nothing.
	 */
	private boolean opened = false;
	private Handler handler = new Handler();
	private Runnable openApp = new Runnable() {
		@Override
		public void run() {
			openApp();
		}
	};

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_ad);
		packageName = getIntent().getExtras().getString("packageName");
		// Stays the package name when the package is not installed, so the text still names
		// something.
		String appName = packageName;
		try {
			PackageManager pm = getPackageManager();
			appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.ad_app_name)).setText(getString(R.string.ad_opening, appName));
		FrameLayout container = (FrameLayout) findViewById(R.id.ad_container);
		container.addView(BannerManager.getInstance(this).getBannerView(new BannerViewListener() {
			@Override
			public void onRequestSuccess() {
				handler.postDelayed(openApp, AD_TIME);
			}

			@Override
			public void onSwitchBanner() {
			}

			@Override
			public void onRequestFailed() {
				handler.postDelayed(openApp, AD_TIME);
			}
		}));
	}

	@Override
	public void widgetClick(View v) {
	}

	private void openApp() {
		if (opened) {
			return;
		}
		opened = true;
		// Cancels any other run of openApp still queued by a second banner callback.
		handler.removeCallbacks(openApp);
		SystemUtil.startApp(packageName, this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen before the delay ends cancels the launch.
		handler.removeCallbacks(openApp);
		super.onDestroy();
	}
}
