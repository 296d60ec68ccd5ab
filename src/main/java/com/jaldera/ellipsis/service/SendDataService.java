/*
 * An unbound one-shot service. Each start reads every HaviorDb record, passes them with the db to
 * CommonUtil.sendHavior, and then stops.
 */
package com.jaldera.ellipsis.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvilin.entity.Havior;
import com.jalvilin.storage.db.HaviorDb;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.SystemUtil;

import java.util.List;

/**
 * 发送收集的数据：把记录下的用户行为一次上传（CommonUtil.sendHavior），服务器接受后清空
 */
public class SendDataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HaviorDb db = new HaviorDb(this);
		List<Havior> records = db.getAll();
		// With no records, or no logged-in user, nothing is sent, and the records stay in the
		// database for a later start.
		if (!records.isEmpty() && SystemUtil.LoginState()) {
			CommonUtil.sendHavior(records, db, this);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
