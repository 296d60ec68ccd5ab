/*
 * An unbound service that runs NetworkUtil.getTrafficResult once for each start command. It then
 * stops for that startId and asks not to be restarted after being killed.
 */
package com.jaldera.ellipsis.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvilin.util.NetworkUtil;

/**
 * 流量进度：向服务器查询当前用户的流量，更新首页的流量进度条（NetworkUtil.getTrafficResult）
 */
public class ProgressService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NetworkUtil.getTrafficResult(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
