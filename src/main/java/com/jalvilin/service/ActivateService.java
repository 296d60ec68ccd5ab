package com.jalvilin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jalvilin.app.AppManager;
import com.jalvilin.entity.TrafficDown;
import com.jalvilin.storage.db.traffic.TrafficDownDb;
import com.jalvilin.util.AppRunningUtil;
import com.jalvilin.util.NetworkUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.jalvilin.util.network.OkHttpClientManager.Param;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ActivateService extends Service {
	private TrafficDownDb appDb;

	private final static String TAG = "ActivateService";
	private static final int second = 6;
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		AppManager.mServicesStack.add(this);
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
		scheduledExecutorService.scheduleWithFixedDelay(new monitorTask(), second,
				second, TimeUnit.SECONDS);
		appDb = new TrafficDownDb(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// 重新启动的服务有自己的定时任务，这个不再上报
		scheduledExecutorService.shutdownNow();
		AppManager.mServicesStack.remove(this);
		Intent intent = new Intent(this, ActivateService.class);
		startService(intent);
		super.onDestroy();
	}

	public boolean isAppStart(String packageName) {
		return AppRunningUtil.AppRunning(this, packageName);
	}

	private void install() {
		List<TrafficDown> trafficDowns = appDb.getUnInstall();
		Log.i(TAG, "UnInstall=" + trafficDowns.size());
		if (trafficDowns.size() > 0) {

			for (TrafficDown e : trafficDowns) {

				if (SystemUtil.isAppInstalled(getApplicationContext(),e.packname)&& NetworkUtil.isNetworkAvailable()) {
					appDb.appInstall(e);
					appsHavior("4",e.adid+"");
				}

			}
		} else {
			return;
		}

	}

	private void open() {
		List<TrafficDown> trafficDowns = appDb.getInstall();
		Log.i(TAG, "Install=" + trafficDowns.size());

		for (TrafficDown e : trafficDowns) {
			if (isAppStart(e.packname) ) {
				if (e.open == 0) {
					appDb.appOpen(e);
				}

				appsHavior("5",e.adid);
			} else {
				appDb.appClose(e);
			}

		}
	}

	// 每个应用各自计数，满 60 秒上报一分钟
	static Map<String, Integer> times = new HashMap<String, Integer>();

	public static void appsHavior(String haviorId, String adId) {

		String url = "http://m.appsvc.example/1.b.1/apps/havior";

		Param param1 = new Param("adId", adId);
		Param param2 = new Param("uniqueCode", SystemUtil.getMIEI());
		Param param3 = new Param("haviorId", haviorId);
		Param param4 = null;
		if (haviorId.equals("5")) {
			times.put(adId, times.containsKey(adId) ? times.get(adId) + 1 : 1);
			if ((times.get(adId) * second) == 60) {
				times.put(adId, 0);
				param4 = new Param("minutes", "1");
			} else {
				param4 = new Param("minutes", "0");
			}

		} else {
			param4 = new Param("minutes", "");
		}

		Param[] params = { param1, param2, param3, param4 };

		OkHttpClientManager
				.postAsyn(
						url,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {

							}

							@Override
							public void onResponse(String response, int tag) {
								Log.i(TAG, response);

							}

						}, params);
	}

	private class monitorTask implements Runnable {
		@Override
		public void run() {

			install();

			open();

		}

	}

}
