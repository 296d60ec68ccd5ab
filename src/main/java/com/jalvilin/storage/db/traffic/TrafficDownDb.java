/*
 * Tracks per-package records in tb_traffic_down through the shared DBOpenHelper. Each row holds an
 * ad id, give and free strings, integer flags for install, open, activate and times, and an open
 * timestamp string. saveTrafficDown creates or resets a row, then appInstall, appOpen, appClose
 * and appActivate each set one flag, and the list queries select rows by those flags. Each flag
 * setter and saveTrafficDown first call recordExist, which only matches rows whose _times is 0. So
 * once appUse sets _times to 1, the setters skip that package and a later save inserts a fresh row
 * instead of resetting the old one.
 */
package com.jalvilin.storage.db.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilin.entity.TrafficDown;
import com.jalvilin.storage.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrafficDownDb {
	private static final String TAG = "TrafficDownDb";
	private static final String TABLE_NAME = "tb_traffic_down";
	private static final String _ID = "_id";
	private static final String _PACKNAME = "_packName";
	private static final String _ADID = "_adid";
	private static final String _GIVE = "_give";
	private static final String _FREE = "_free";
	private static final String _TIMES = "_times";
	private static final String _INSTALL = "_install";
	private static final String _OPEN = "_open";
	private static final String _OPENAT = "_openat";// 打开应用的时间
	private static final String _ACTIVATE = "_activate";
	/**
	 * Both handles come from the same singleton helper: dbW is used for inserts and updates, dbR
	 * for queries.
	 */
	private SQLiteDatabase dbW;
	private SQLiteDatabase dbR;
	private Context mContext;

	public TrafficDownDb(Context context) {
		this.mContext = context;
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
	}

	// 保存数据
	public void saveTrafficDown(String adid, String give, String free,
			String packname) {
		// Every flag is written as 0 and the open time as empty, so saving a package that already
		// exists also clears its install, open, activate and use state.
		ContentValues cv = new ContentValues();
		cv.put(_PACKNAME, packname);
		cv.put(_ADID, adid);
		cv.put(_GIVE, give);
		cv.put(_FREE, free);
		cv.put(_INSTALL, 0);
		cv.put(_OPEN, 0);
		cv.put(_OPENAT, "");
		cv.put(_ACTIVATE, 0);
		cv.put(_TIMES, 0);
		// The existence check ignores rows whose _times is not 0, so a package already marked used
		// by appUse (_times 1) gets a second row inserted rather than updated.
		if (!recordExist(packname)) {
			long size = dbW.insert(TABLE_NAME, null, cv);
			Log.i(TAG, "保存成功" + size);
		} else {
			// The update matches on package name alone, so it resets every row with that name,
			// including any whose _times is 1.
			long size = dbW.update(TABLE_NAME, cv, _PACKNAME + "=?",
					new String[] { packname });
			Log.i(TAG, "修改数据成功" + size);
		}
	}

	// 获取所有未安装的
	public List<TrafficDown> getUnInstall() {
		List<TrafficDown> lists = new ArrayList<TrafficDown>();
		// Selects rows whose _install is 0. Columns are read back by position in this projection,
		// so the getString/getInt indexes below must stay in the same order as this array.
		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _PACKNAME, _ADID,
				_GIVE, _FREE, _INSTALL, _OPEN, _OPENAT, _ACTIVATE, _TIMES },
				_INSTALL + "=?", new String[] { "0" }, null, null, null, null);
		while (cursor.moveToNext()) {
			TrafficDown info = new TrafficDown();
			info.packname = cursor.getString(0);
			info.adid = cursor.getString(1);
			info.give = cursor.getString(2);
			info.free = cursor.getString(3);
			info.install = cursor.getInt(4);
			info.open = cursor.getInt(5);
			info.openTime = cursor.getString(6);
			info.activate = cursor.getInt(7);
			info.times = cursor.getInt(8);
			lists.add(info);
		}
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}

	// flag " install"
	public void appInstall(TrafficDown trafficDown) {
		// Nothing happens when the package has no row with _times 0.
		if (recordExist(trafficDown.packname)) {
			ContentValues cv = new ContentValues();
			cv.put(_INSTALL, 1);
			// Raw SQL with the package name bound as a parameter, so it sets _install to 1 on
			// every row with that name.
			String sql = "UPDATE tb_traffic_down set " + _INSTALL + "=" + 1
					+ " where " + _PACKNAME + "=?";
			
			Log.i(TAG, sql);
			dbW.execSQL(sql, new Object[] { trafficDown.packname });
		}
	}

	// 获取所有安装了的
	public List<TrafficDown> getInstall() {
		List<TrafficDown> lists = new ArrayList<TrafficDown>();
		// Same projection and mapping as getUnInstall, filtered on _install = 1.
		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _PACKNAME, _ADID,
				_GIVE, _FREE, _INSTALL, _OPEN, _OPENAT, _ACTIVATE, _TIMES },
				_INSTALL + "=?", new String[] { "1" }, null, null, null, null);
		while (cursor.moveToNext()) {
			TrafficDown info = new TrafficDown();
			info.packname = cursor.getString(0);
			info.adid = cursor.getString(1);
			info.give = cursor.getString(2);
			info.free = cursor.getString(3);
			info.install = cursor.getInt(4);
			info.open = cursor.getInt(5);
			info.openTime = cursor.getString(6);
			info.activate = cursor.getInt(7);
			info.times = cursor.getInt(8);
			lists.add(info);
		}
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}

	// 标记为已打开并记录打开时间
	public void appOpen(TrafficDown bind) {
		if (recordExist(bind.packname)) {
			ContentValues cv = new ContentValues();
			cv.put(_OPEN, 1);
			// Stores the current epoch milliseconds as a decimal string, which getStartTimeByAdid
			// later reads back as a long.
			cv.put(_OPENAT, ""+new Date().getTime());
			dbW.update(TABLE_NAME, cv, _PACKNAME + "=?",
					new String[] { bind.packname });
		}
	}

	public void appClose(TrafficDown bind) {
		if (recordExist(bind.packname)) {
			ContentValues cv = new ContentValues();
			// Undoes appOpen by clearing both the open flag and the stored open time.
			cv.put(_OPEN, 0);
			cv.put(_OPENAT, "");
			dbW.update(TABLE_NAME, cv, _PACKNAME + "=?",
					new String[] { bind.packname });
		}
	}

	// 激活应用
	public void appActivate(TrafficDown trafficDown) {
		if (recordExist(trafficDown.packname)) {
			ContentValues cv = new ContentValues();
			cv.put(_ACTIVATE, 1);
			// ret is the number of rows changed, and it is only appended to the log.
			int ret = dbW.update(TABLE_NAME, cv, _PACKNAME + "=?",
					new String[] { trafficDown.packname });
			Log.i(TAG, "已经激活了" + trafficDown.packname + ret);
		}
	}

	// 获取所有没有被运行的
	public List<TrafficDown> getUnOpen() {
		Log.i(TAG, "getUnOpen");
		List<TrafficDown> lists = new ArrayList<TrafficDown>();
		// Filters on _open = 0 alone, whatever the install or activate state is.
		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _PACKNAME, _ADID,
				_GIVE, _FREE, _INSTALL, _OPEN, _OPENAT, _ACTIVATE, _TIMES },
				_OPEN + "=?", new String[] { "0" }, null, null, null, null);
		while (cursor.moveToNext()) {
			TrafficDown info = new TrafficDown();
			info.packname = cursor.getString(0);
			info.adid = cursor.getString(1);
			info.give = cursor.getString(2);
			info.free = cursor.getString(3);
			info.install = cursor.getInt(4);
			info.open = cursor.getInt(5);
			info.openTime = cursor.getString(6);
			info.activate = cursor.getInt(7);
			info.times = cursor.getInt(8);
			lists.add(info);
		}
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}

	// 获取所有被运行没有被激活的
	public List<TrafficDown> getUnActivate() {
		Log.i(TAG, "getUnActivate");
		List<TrafficDown> lists = new ArrayList<TrafficDown>();
		// Keeps rows opened (_open = 1) but not yet activated. Because appClose resets _open to 0,
		// a closed app drops out of this list.
		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _PACKNAME, _ADID,
				_GIVE, _FREE, _INSTALL, _OPEN, _OPENAT, _ACTIVATE, _TIMES },
				_OPEN + "=? and " + _ACTIVATE + "=?", new String[] { "1", "0" },
				null, null, null, null);
		while (cursor.moveToNext()) {
			TrafficDown info = new TrafficDown();
			info.packname = cursor.getString(0);
			info.adid = cursor.getString(1);
			info.give = cursor.getString(2);
			info.free = cursor.getString(3);
			info.install = cursor.getInt(4);
			info.open = cursor.getInt(5);
			info.openTime = cursor.getString(6);
			info.activate = cursor.getInt(7);
			info.times = cursor.getInt(8);
			lists.add(info);
		}
		if (cursor != null) {
			cursor.close();
		}
		return lists;
	}

	// 获取数据
	public TrafficDown getTrafficDown(String packName) {
		// Only five columns are read, so the flag fields and openTime of the returned object keep
		// their defaults.
		Cursor cursor = dbR.query(TABLE_NAME, new String[] { _ADID, _GIVE,
				_FREE, _PACKNAME, _TIMES }, _PACKNAME + "=?",
				new String[] { packName }, null, null, null);
		// A new object is returned even when nothing matches. When several rows share the name,
		// the last row read wins.
		TrafficDown info = new TrafficDown();
		while (cursor.moveToNext()) {
			info.adid = cursor.getString(0);
			info.give = cursor.getString(1);
			info.free = cursor.getString(2);
			info.packname = cursor.getString(3);
			info.times = cursor.getInt(4);
		}
		if (cursor != null) {
			cursor.close();
		}
		return info;
	}

	public boolean recordExist(String packname) {
		boolean exist = false;
		// Returns true when at least one row has this package name and _times 0.
		Cursor cursor = dbR.query(TABLE_NAME,
		// 查询字段
				new String[] { _PACKNAME },
				// 查询条件
				_PACKNAME + "=? and " + _TIMES + "=?", new String[] { packname,
						"0" }, null, null, null);
		while (cursor.moveToNext()) {
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}

	public void appUse(String packName) {
		
		// Sets _times to 1 on every row of the package without first checking that a row exists.
		// From then on, recordExist reports false for that package.
		int times = 1;
		String SQL = "UPDATE " + TABLE_NAME + " SET " + _TIMES 
				+ " = " + times + " WHERE "+ _PACKNAME + " = ?";
		Log.e(TAG, SQL);
		dbW.execSQL(SQL, new Object[] { packName });
	}

	public long getStartTimeByAdid(final String adid) {
		long times = 0;
		 // Looks rows up by ad id rather than by package. The value of the last matching row is
		 // kept, and 0 is returned when no row matches.
		 Cursor cursor = dbR.query(TABLE_NAME, new String[] { _OPENAT }, _ADID + "=?",
		 new String[] { adid }, null, null, null);
		 while (cursor.moveToNext()) {
			 times = cursor.getLong(0);
		 }
		 if (cursor != null) {
		 cursor.close();
		 }
		 return times;
	}
}
