/*
 * Meters per-app traffic by counting bytes from a saved starting point. A start with packageName
 * first books all usage so far, then saves that app's current uid counter as its start. A handler
 * tick, and onDestroy, book usage for every app with a saved start. Booking adds the bytes used
 * since the start to the app total and to today's total, then moves the start to the current
 * counter. The tick and the start commands all run on the main thread, so they never overlap.
 */
package com.jaldera.ellipsis.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;

import com.jalvilin.entity.TrafficApp;
import com.jalvilin.storage.db.traffic.TrafficAppDb;
import com.jalvilin.storage.db.traffic.TrafficBeginDb;
import com.jalvilin.storage.db.traffic.TrafficInfoDb;
import com.jalvilin.util.DateUtil;

/**
 * 流量统计服务：启动时带上 packageName 和 appId，就以该应用 uid 当前的收发字节数作为起点记入
 * tb_trafficBegin；之后每分钟和服务结束时，把每个已记起点的应用用掉的字节数累加到 tb_trafficApp
 * 和当天的 tb_trafficInfo，并把起点移到当前值
 */
public class TrafficService extends Service {
	private static final long PERIOD = 60 * 1000;
	private Handler handler = new Handler();
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			recordAll();
			// Re-posts itself, so after the first post the tick repeats every minute until it is
			// removed.
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null Intent, which only restarts the tick.
		String packageName = intent == null ? null : intent.getStringExtra("packageName");
		if (packageName != null) {
			// Books usage since every existing start before the new start is written at the
			// current counter value.
			recordAll();
			begin(packageName, intent.getIntExtra("appId", 0));
		}
		// Removing the tick first keeps a single tick pending however many start commands arrive.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, PERIOD);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		recordAll();
		super.onDestroy();
	}

	/** 记下应用当前的收发字节数作为起点 */
	private void begin(String packageName, int appId) {
		long total = total(packageName);
		// An app that is not installed, or a counter the system does not report, gets no start.
		if (total >= 0) {
			new TrafficBeginDb(this).recordTraffic(appName(packageName), packageName, total + "", appId);
		}
	}

	/** 每个已记起点的应用：累加起点之后用掉的字节数，起点移到当前值 */
	private void recordAll() {
		TrafficBeginDb beginDb = new TrafficBeginDb(this);
		TrafficAppDb appDb = new TrafficAppDb(this);
		TrafficInfoDb infoDb = new TrafficInfoDb(this);
		for (TrafficApp app : beginDb.queryAll()) {
			long total = total(app.packName);
			long used = total - app.trafficNum;
			// Entries with no growth, or with a counter now below the start, are skipped and keep
			// their old start. For example, a start of 1000 and a current count of 1500 books 500
			// bytes.
			if (total < 0 || used <= 0) {
				continue;
			}
			appDb.saveTraffic(app.appName, app.packName, used, app.appId);
			infoDb.saveTraffic(DateUtil.getTodayDate(), used);
			// Moving the start to the current total keeps the next tick from counting the same
			// bytes twice.
			beginDb.update(app.packName, total + "");
		}
	}

	/** 应用 uid 收发的字节数；未安装或系统不支持时为 -1 */
	private long total(String packageName) {
		try {
			int uid = getPackageManager().getApplicationInfo(packageName, 0).uid;
			long rx = TrafficStats.getUidRxBytes(uid);
			long tx = TrafficStats.getUidTxBytes(uid);
			// Either counter below zero means no data, and the sum would be meaningless, so -1 is
			// returned.
			return rx < 0 || tx < 0 ? -1 : rx + tx;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	private String appName(String packageName) {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
			return getPackageManager().getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}
}
