/*
 * Keeps one running traffic total per time key in tb_trafficInfo. saveTraffic asks
 * QueryTimeIsExist whether the key is present. If it is, saveTraffic reads the current total
 * through QueryTraffic and writes back the sum; otherwise it inserts a new row. QueryAll returns
 * every key with its total, parsing each stored quantity as a long.
 */
package com.jalvilin.storage.db.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.TrafficInfo;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficInfoDb {
	private static final String TABLE_NAME = "tb_trafficInfo";
	private static final String _ID = "_id";
	private static final String _TIME = "_time";
	private static final String _QUANTITY = "_quantity";
	private SQLiteDatabase dbW, dbR;

	public TrafficInfoDb(Context context) {
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	// 存储流量缓存
	public int saveTraffic(String time, long quantity) {
		int result = 0;
		ContentValues cv = new ContentValues();
		cv.put(_TIME, time);
		// For example, if key "t" holds 100 and quantity is 50, the row is updated to 150, while a
		// new key simply stores 50.
		if (QueryTimeIsExist(time)) {
			cv.put(_QUANTITY, QueryTraffic(time).quantity + quantity);
			// QueryTraffic runs a second time here only to build the log message.
			Log.i("tag", "该APP共计用了多少流量"
					+ (QueryTraffic(time).quantity + quantity));
			// Here result is the count of updated rows. In the insert branch it is the new row id
			// cast to int, or -1 when the insert fails.
			result = dbW.update(TABLE_NAME, cv, _TIME + "=?",
					new String[] { time });
		} else {
			cv.put(_QUANTITY, quantity);
			result = (int)dbW.insert(TABLE_NAME, null, cv);
		}
		return result;
	}

	// 查询全部
	public List<TrafficInfo> QueryAll() {
		List<TrafficInfo> lists = new ArrayList<TrafficInfo>();
		Cursor cursor = dbR.query(
		// 表名
				TABLE_NAME,
				// 查询字段
				new String[] { _TIME, _QUANTITY },
				// 查询条件
				null, null, null,
				// 排序
				null, null);
		while (cursor.moveToNext()) {
			TrafficInfo trafficInfo = new TrafficInfo();
			trafficInfo.time = cursor.getString(0);
			// The quantity is parsed from its string form, so a non-numeric value throws
			// NumberFormatException.
			trafficInfo.quantity = Long.valueOf(cursor.getString(1));
			lists.add(trafficInfo);
		}
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}

	// 查询时间段是否存在，布尔值返回
	public boolean QueryTimeIsExist(String time) {
		boolean exist = false;
		Cursor cursor = dbR.query(
		// 表名
				TABLE_NAME,
				// 查询字段
				new String[] { _TIME, _QUANTITY },
				// 查询条件
				_TIME + "=?", new String[] { time }, null,
				// 排序
				null, null);
		// Any matching row makes the result true, though the cursor is still walked to the end.
		while (cursor.moveToNext()) {
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}

	// 根据时间段查询流量值
	public TrafficInfo QueryTraffic(String time) {
		TrafficInfo trafficInfo = new TrafficInfo();
		Cursor cursor = dbR.query(
		// 表名
				TABLE_NAME,
				// 查询字段
				new String[] { _TIME, _QUANTITY },
				// 查询条件
				_TIME + "=?", new String[] { time }, null,
				// 排序
				null, null);
		// With no match, the new unfilled TrafficInfo is returned. With several rows for one key,
		// the last row read wins.
		while (cursor.moveToNext()) {
			trafficInfo.time = cursor.getString(0);
			trafficInfo.quantity = Long.valueOf(cursor.getString(1));
		}
		if (cursor != null) {
			cursor.close();
		}
		return trafficInfo;
	}
}
