/*
 * Base for the app's activities: it fixes portrait orientation, registers each instance in
 * AppManager's activity list, and routes clicks to widgetClick. It records the lifecycle phase in
 * activityState and reports resume and pause to MobclickAgent. When the last registered activity
 * is destroyed, it measures each tracked app's network traffic against its stored baseline and
 * saves the difference.
 */
package com.jalvilin.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;

import com.ab.activity.AbActivity;
import com.jaldera.ellipsis.app.AppManager;
import com.jaldera.ellipsis.db.TrafficAppDb;
import com.jaldera.ellipsis.db.TrafficBeginDb;
import com.jalvilin.entity.TrafficApp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends AbActivity implements View.OnClickListener {
	/**
	 * Holds one of the constants below; onStart and onRestart leave it unchanged.
	 */
	public int activityState;
	private static final int ACTIVITY_RESUME = 0;
	private static final int ACTIVITY_PAUSE = 1;
	private static final int ACTIVITY_STOP = 2;
	private static final int ACTIVITY_DESTROY = 3;

	/**
	 * Set in onCreate; nothing in this class reads it.
	 */
	ConnectivityManager connManager;

	@Override
	public void onClick(View v) {
		// Subclasses that override onClick bypass widgetClick.
		widgetClick(v);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Paired with the removal in onDestroy; the list size decides when the traffic pass runs.
		AppManager.getActivityLists().add(this);
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Runs inside super.onCreate, before any subclass code that follows it, such as
		// setContentView.
		initWidget();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		activityState = ACTIVITY_RESUME;
	}

	protected void onStop() {
		super.onStop();
		activityState = ACTIVITY_STOP;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		activityState = ACTIVITY_PAUSE;
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onDestroy() {
		super.onDestroy();
		activityState = ACTIVITY_DESTROY;
		AppManager.getActivityLists().remove(this);
		// An empty list means this was the last registered activity.
		if (AppManager.getActivityLists().size() == 0) {
			//退出
			TrafficBeginDb trafficbegin = new TrafficBeginDb(getApplication());
			List<TrafficApp> lists = trafficbegin.queryAll();
			TrafficAppDb appDb = new TrafficAppDb(getApplication());
			for (int i = 0; i < lists.size(); i++) {
				TrafficApp trafficApp = lists.get(i);
				PackageInfo info;
				try {
					// A package that is no longer installed throws here and is skipped.
					info = getPackageManager().getPackageInfo(trafficApp.getPackName(), 0);
					int uid = info.applicationInfo.uid;
					long rx = TrafficStats.getUidRxBytes(uid);
					long tx = TrafficStats.getUidTxBytes(uid);
					// With rx 5000, tx 3000 and a baseline of 6000, 2000 is saved; any nonzero
					// result is saved, including a negative one.
					long Traffic = (rx + tx) - trafficApp.getTrafficNum();
					if (Traffic != 0) {
						//将流量加入
						appDb.saveTraffic(trafficApp.getPackName(), Traffic, trafficApp.getAppId());
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 绑定控件，添加监听器，传递数据
	 */
	public abstract void initWidget();

	/**
	 * 处理控件点击
	 */
	public abstract void widgetClick(View v);

}
