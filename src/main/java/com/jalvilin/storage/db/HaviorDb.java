/*
 * Stores behaviour records in tb_havior through read and write handles taken once from the shared
 * DBOpenHelper. addRecord inserts one row, getAll reads every row back, deleteAllRecord empties
 * the table and close releases both handles.
 */
package com.jalvilin.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilin.entity.Havior;

import java.util.ArrayList;
import java.util.List;

public class HaviorDb {
	private static final String TABLE_NAME = "tb_havior";
	private static final String _ADID = "_adId";
	private static final String _TABID = "_tabId";
	private static final String _HAVIORID = "_haviorId";
	private static final String _AT = "_at";
	private static final String _WHERE = "_where";

	private SQLiteDatabase dbR;
	private SQLiteDatabase dbW;

	public HaviorDb(Context context) {
		dbR = DBOpenHelper.getInstance(context).getReadableDatabase();
		dbW = DBOpenHelper.getInstance(context).getWritableDatabase();
	}

	public List<Havior> getAll() {
		List<Havior> list = new ArrayList<Havior>();
		// With no selection, grouping or ordering, every row comes back in no set order, and _id
		// is not read.
		Cursor cursor = dbR.query(TABLE_NAME,
				new String[] { _TABID, _HAVIORID, _ADID, _AT, _WHERE }, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			Havior havior = new Havior();
			havior.tabId = cursor.getString(0);
			havior.haviorId = cursor.getString(1);
			havior.adId = cursor.getInt(2);
			havior.at = cursor.getString(3);
			havior.where = cursor.getString(4);

			list.add(havior);

		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	
	public void deleteAllRecord() {
		// Every row is removed; with AUTOINCREMENT, new ids still continue past the highest one
		// ever used.
		dbW.execSQL("Delete from tb_havior where 1=1");
	}
	

	public void addRecord(Havior record) {
		ContentValues cv = new ContentValues();
		cv.put(_TABID, record.tabId);
		cv.put(_HAVIORID, record.haviorId);
		cv.put(_ADID, record.adId);
		cv.put(_AT, record.at);// 动作时间。
		// The stored place is where and position joined as text, so "list" and 2 give "list2", and
		// getAll returns only that joined value.
		cv.put(_WHERE, record.where + record.position);

		dbW.insert(TABLE_NAME, null, cv);
	}

	public void close() {
		dbR.close();
		dbW.close();
	}
}
