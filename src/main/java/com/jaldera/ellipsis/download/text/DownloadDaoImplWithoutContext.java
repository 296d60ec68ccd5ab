/*
 * Keeps download records in an SQLite table named download, with one row per hashId taken from the
 * entity id. The constructor opens the application's private download.db and, when its version is
 * below DB_VERSION, runs an updater chain that rebuilds the table and stores the new version. add
 * upserts a row, setStatus writes one column, remove deletes a row, and the two queries turn rows
 * into DownloadJob objects through DownloadEntityDBBuilder. Each public method checks mDb first,
 * so a failed open gives false, empty lists or nothing.
 */
package com.jaldera.ellipsis.download.text;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.jaldera.ellipsis.app.EllipsisApplication;

import java.io.File;
import java.util.ArrayList;

public class DownloadDaoImplWithoutContext implements DownloadDao {
	private static final String	TAG	  = "DownloadDaoImplWithoutContext";
	/**
	 * 資料庫楓本 如果需要更新資料庫,直接於struct增加升級類即可
	 */
	private static final int	DB_VERSION	= 1;
	private static final String	TABLE_DOWNLOAD	= "download";
	private String	mPath;
	private SQLiteDatabase	mDb;
	
	
	/**
	 * Example: a new file reports version 0, so with DB_VERSION 1 the V1 updater drops and
	 * recreates the table and then sets the version to 1.
	 */
	public DownloadDaoImplWithoutContext(String path) {
		mPath = path;
		mDb = getDbInMemory();
		
		if (mDb != null) {
			if (mDb.getVersion() < DB_VERSION) {
				/** 如果版本小於目前數據庫版本,進行數據庫升級 */
				UpdaterBuilder builder = new UpdaterBuilder();
				builder.getUpdater(DB_VERSION).update();
			}
		}
	}
	
	
	/**
	 * Creates the download directory if it is absent, then opens or creates the file at mPath,
	 * returning null if that throws SQLException.
	 */
	private SQLiteDatabase getDb() {
		SQLiteDatabase db = null;
		File file = new File(DownloadHelper.getDownloadPath());
		
		if (!file.exists()) {
			file.mkdirs();
		}

		try {
			db = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return db;
	}

	
	/**
	 * Returns null if opening through the application instance throws, which leaves mDb null for
	 * every later call.
	 */
	private SQLiteDatabase getDbInMemory() {
		SQLiteDatabase db = null;
		try {
			db = EllipsisApplication.getInstance().openOrCreateDatabase("download.db", Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return db;
	}

	
	@Override
	public boolean add(DownloadEntity entity) {
		boolean ret = false;
		if (mDb != null) {
			// downloaded is written only when the entity is not restarting from zero, so a
			// from-start save keeps the stored count.
			ContentValues cv = new ContentValues();

			/**
			 * 當記錄已下載大小為頭地址時,我們不需把原先值替換為零
			 */
			if (!entity.isFromStart()) {
				cv.put("downloaded", entity.getDownloaded());
			}
			
			cv.putAll(new DownloadEntityDBBuilder().deconstruct(entity));

			String[] whereArgs = { entity.getId() + "" };
			// Update the row with a matching hashId and insert only when none matched; because
			// hashId is UNIQUE this keeps one row per id. The returned flag comes from the update,
			// not from the insert.
			long ri = mDb.update(TABLE_DOWNLOAD, cv, "hashId=?", whereArgs);

			if (ri == 0) {
				mDb.insert(TABLE_DOWNLOAD, null, cv);
			}

			ret = (ri != -1);
		}
		return ret;
	}
	

	@Override
	public void setStatus(DownloadEntity entity, int status) {
		try {
			if (mDb != null) {
				ContentValues cv = new ContentValues();
				// The status value goes into the downloaded column of the matching row; when no
				// row matches, nothing is inserted and only an error is logged.
				cv.put("downloaded", status);

				String[] whereArgs = { entity.getId() + "" };
				int ri = mDb.update(TABLE_DOWNLOAD, cv, "hashId=?", whereArgs);

				if (ri == 0) {
					Log.e(TAG, "Failed to update download");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public ArrayList<DownloadJob> getAllDownloadJobs(String downloadUrl, String packName) {
		ArrayList<DownloadJob> arrayList = new ArrayList<DownloadJob>();

		if (mDb != null) {
			Cursor mCursor = null;

			// A non-empty downloadUrl takes precedence over packName, and when both are empty
			// every row is returned.
			if (TextUtils.isEmpty(downloadUrl) && TextUtils.isEmpty(packName)) {
				mCursor = mDb.query(TABLE_DOWNLOAD, null, null, null, null, null, null);
			} else if (!TextUtils.isEmpty(downloadUrl)) {
				mCursor = mDb.query(TABLE_DOWNLOAD, null, "download_url=?",
						new String[] { downloadUrl }, null, null, null);
			} else if (!TextUtils.isEmpty(packName)) {
				mCursor = mDb.query(TABLE_DOWNLOAD, null, "packName=?",
						new String[] { packName }, null, null, null);
			}

			// An empty cursor gives an empty list.
			if (mCursor.moveToFirst()) {
				DownloadJob job;
				while (!mCursor.isAfterLast()) {
					job = new DownloadEntityDBBuilder().build(mCursor);
					arrayList.add(job);
					mCursor.moveToNext();
				}
			}

			mCursor.close();
		}

		return arrayList;
	}

	
	@Override
	public void remove(DownloadJob entity) {
		if (mDb != null) {
			// Matches on the id of the job's entity, the same key that add writes.
			String[] whereArgs = { entity.getEntity().getId() + "" };
			mDb.delete(TABLE_DOWNLOAD, "hashId=?", whereArgs);
		}
	}
	

	@Override
	public ArrayList<DownloadJob> getFinfDownloadJobs(String downloadUrl) {
		ArrayList<DownloadJob> arrayList = new ArrayList<DownloadJob>();

		if (mDb != null) {
			// Exact match on download_url, with no packName filter and no match-all case.
			Cursor mCursor = mDb.query(TABLE_DOWNLOAD, null, "download_url=?",
					new String[] { downloadUrl }, null, null, null);

			if (mCursor.moveToFirst()) {
				DownloadJob job;
				while (!mCursor.isAfterLast()) {
					job = new DownloadEntityDBBuilder().build(mCursor);
					arrayList.add(job);
					mCursor.moveToNext();
				}
			}

			mCursor.close();
		}

		return arrayList;
	}

	
	private class DatabaseUpdaterV1 extends DatabaseUpdater {
		/**
		 * 基本版本
		 */
		private static final int	VERSION	= 1;

		public DatabaseUpdaterV1() {
		}

		public DatabaseUpdaterV1(DatabaseUpdater updater) {
			setUpdater(updater);
		}


		@Override
		public void update() {
			// Older updaters in the chain run first, so steps apply in ascending version order;
			// the caught exception covers a database that has no table yet.
			if (getUpdater() != null) {
				getUpdater().update();
			}

			try {
				mDb.execSQL("DROP TABLE " + TABLE_DOWNLOAD + ";");
			} catch (SQLiteException e) {
				Log.v(TAG, "Library table not existing");
			}

			createTables();
			mDb.setVersion(VERSION);
		}

		
		private void createTables() {
			mDb.execSQL("CREATE TABLE IF NOT EXISTS download (hashId VARCHAR UNIQUE, downloaded INTEGER,display_name VARCHAR, media_name VARCHAR, file_length INTEGER, media_mid VARCHAR,download_url VARCHAR,request_downloadInfo_url VARCHAR, imagePath VARCHAR, gameId VARCHAR,fileName VARCHAR,account VARCHAR,password VARCHAR, apikey VARCHAR,flow VARCHAR,packName VARCHAR, media_taskname VARCHAR,media_type VARCHAR);");
		}
	}
	

	private class UpdaterBuilder {

		/**
		 * When the target is more than one above the stored version, the previous version's
		 * updater is attached so it runs first. Example: stored 0 and target 1 give 1 > 1, which
		 * is false, so V1 runs alone.
		 */
		public DatabaseUpdater getUpdater(int targetVersion) {
			DatabaseUpdater updater = null;

			switch (targetVersion) {
			case 0:
				updater = null;
				break;

			case 1:
				updater = new DatabaseUpdaterV1();
				break;
			
			default:
				break;
			}

			// 當前目標版本大於當前數據庫版本,則將目標update傳入
			if (targetVersion > (mDb.getVersion() + 1)) {
				// 創建目標版本的前一個版本，依次類推
				updater.setUpdater(getUpdater(targetVersion - 1));
			}

			return updater;
		}
	}
}
