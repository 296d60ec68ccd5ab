/*
 * Reads usage entries from tb_trafficGet, either all of them or only those of one integer type,
 * and turns each row into a TrafficGet. The class holds only a readable handle and never writes.
 * Both queries use the same four-column projection and the same positional mapping.
 */
package com.jalvilin.storage.db.traffic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilin.entity.TrafficGet;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficGetDb {
	private static final String TABLE_NAME = "tb_trafficGet";
	private static final String _ID = "_id";
	private static final String _TYPE = "_type";
	private static final String _NAME = "_packName";
	private static final String _QUANTITY = "_quantity";
	private static final String _TIME = "_time";
	private SQLiteDatabase dbR;

	public TrafficGetDb(Context context) {
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	// 获取所有数据
	public List<TrafficGet> getAll() {
		List<TrafficGet> lists = new ArrayList<TrafficGet>();
		// No selection and no ordering are given, so rows come back in whatever order SQLite
		// returns them.
		Cursor cursor = dbR.query(
				TABLE_NAME,
				// 检索字段
				new String[] { _TYPE, _NAME, _QUANTITY, _TIME },
				// 检索条件
				null, null, null, null,
				// 排序
				null);
		// 逐条读取记录
		while (cursor.moveToNext()) {
			TrafficGet trafficGet = new TrafficGet();
			trafficGet.type = cursor.getInt(0);
			trafficGet.packName = cursor.getString(1);
			// _quantity is read as text and parsed, so a non-numeric value makes Integer.valueOf
			// throw NumberFormatException and aborts the whole read.
			trafficGet.quantity = Integer.valueOf(cursor.getString(2));
			trafficGet.time = cursor.getString(3);
			lists.add(trafficGet);
		}
		// 关闭cursor
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}

	// 根据类型获取数据
	public List<TrafficGet> getAllByType(int type) {
		List<TrafficGet> lists = new ArrayList<TrafficGet>();
		// The int type is bound as its decimal string; for example, type 2 becomes "2".
		Cursor cursor = dbR.query(
				TABLE_NAME,
				// 检索字段
				new String[] { _TYPE, _NAME, _QUANTITY, _TIME },
				// 检索条件
				_TYPE + "=?", new String[] { type + "" }, null, null,
				// 排序
				null);
		// 逐条读取记录
		while (cursor.moveToNext()) {
			TrafficGet trafficGet = new TrafficGet();
			trafficGet.type = cursor.getInt(0);
			trafficGet.packName = cursor.getString(1);
			trafficGet.quantity = Integer.valueOf(cursor.getString(2));
			trafficGet.time = cursor.getString(3);
			lists.add(trafficGet);
		}
		// 关闭cursor
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}
}
