/*
 * Keeps a local SQLite table of store-side app data for each download and joins it with rows from
 * the downloads content provider to build AppDownLoadVO objects. Writes and deletes go to the
 * local table through AppDownloadDataBaseHelper, and delByPackName also removes the matching
 * provider row. Each lookup reads one side first and keys it by download id. It then reads the
 * other side and keeps only ids found in both, so a record missing from either store is left out.
 * setAppInfo fills the table fields and setDownloadInfo fills the provider fields; every public
 * method catches its own exceptions and returns 0, null, an empty list or nothing.
 */
package com.jaldera.providers.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDownLoadDAO {

	private AppDownloadDataBaseHelper helper;
	/**
	 * Application context, used for every ContentResolver call against the downloads provider.
	 */
	private Context context;
	
	public AppDownLoadDAO(Context context){
		this.context = context.getApplicationContext();
		// The helper is a process-wide singleton, so the context passed here only matters if this
		// is the first call to getInstance.
		helper = AppDownloadDataBaseHelper.getInstance(context);
	}
	/**
	 * 插入或更新一条记录
	 * @param downloadID
	 * @param appID
	 * @param versionCode
	 * @param appName
	 * @param packageName
	 * @param iconUrl
	 * @return 失败返回0
	 */
	public long insertOrUpdate(int downloadID,int appID,int versionCode, String appName,String packageName,String iconUrl,String give,String free,String type){
		// Stays 0 if anything throws; otherwise it holds what insertWithOnConflict returns, which
		// is the new row id, or -1 when that call reports an error.
		long result = 0L;
		try {
			ContentValues values = new ContentValues();
            values.put(AppDownloads.COLUMN_TYPE, type);
            values.put(AppDownloads.COLUMN_GIVE_COUNT, give);
            values.put(AppDownloads.COLUMN_FREE_COUNT, free);
			values.put(AppDownloads.COLUMN_DOWNLOAD_ID, downloadID);
			values.put(AppDownloads.COLUMN_APP_ID, appID);
			// Null text arguments are stored as empty strings, while give, free and type are
			// stored as given, null included.
			values.put(AppDownloads.COLUMN_APP_NAME, checkStr(appName));
			values.put(AppDownloads.COLUMN_ICON_URL, checkStr(iconUrl));
			values.put(AppDownloads.COLUMN_PACKAGE, checkStr(packageName));
			values.put(AppDownloads.COLUMN_VERSION_CODE, versionCode);
			SQLiteDatabase db = helper.getWritableDatabase();
			// With CONFLICT_REPLACE, the UNIQUE download_id and appid columns make this row
			// replace any existing row sharing either value. The replacement gets a fresh _id and,
			// because will_install is not in values, its default of 0. When db is a SQLiteDatabase
			// the call goes through SQLiteInstrumentation.
			if(!(db instanceof SQLiteDatabase)) result = db.insertWithOnConflict(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, values, SQLiteDatabase.CONFLICT_REPLACE); else result = SQLiteInstrumentation.insertWithOnConflict(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 根据包名删除一条记录
	 * @param packName
	 * @return 成功删除返回downloadID
	 */
	public int delByPackName(String packName){
		// Stays 0 when no row has this package, when the delete removes nothing, or when an
		// exception is caught.
		int result = 0;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			String sql = AppDownloads.COLUMN_PACKAGE + "=?";
			String[] selectionArgs = new String[]{packName};
			// The row is read before deleting so its download_id is still available after the
			// delete.
			Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sql, selectionArgs, null, null, null) : SQLiteInstrumentation.query(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sql, selectionArgs, null, null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					 db = helper.getWritableDatabase();
					 String where = AppDownloads.COLUMN_PACKAGE + "=?";
					 String[] whereValues = new String[]{packName};
					 // Deletes every row with this package, since package is not UNIQUE in the
					 // table, but only the first matched row's download id is returned and used
					 // below.
					 int delId = !(db instanceof SQLiteDatabase) ? db.delete(AppDownloadDataBaseHelper.APP_DOWNLOADS, where, whereValues) : SQLiteInstrumentation.delete(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, where, whereValues);
					 if(delId > 0){
						 result = cursor.getInt(cursor.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
						 //删除下载manage的信息
						 String executeWhere = "_id=?";
						 String[] wheres = new String[]{result+""};
						 // Removes the provider entry whose _id equals the local download_id, so
						 // the download goes together with its local record.
						 context.getContentResolver().delete(Downloads.ALL_DOWNLOADS_CONTENT_URI, executeWhere, wheres);
					 }
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns every download known to both stores, in local _id order, ascending when isASC is
	 * true and descending otherwise. Provider entries without a local row, and local rows without
	 * a provider entry, are dropped.
	 */
	public List<AppDownLoadVO> findAll(boolean isASC){
		List<AppDownLoadVO> result = new ArrayList<AppDownLoadVO>();
		try {
			// Provider entries keyed by their _id, which setDownloadInfo copies into downloadID.
			Map<Integer,AppDownLoadVO> downloadInfos = new HashMap<Integer, AppDownLoadVO>();
			Cursor exeCursor = context.getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, null, null, null);
			if(exeCursor != null){
				if(exeCursor.moveToFirst()){
					do {
						AppDownLoadVO vo = new AppDownLoadVO();
						//获取详细信息
						setDownloadInfo(vo, exeCursor);
						downloadInfos.put(vo.downloadID, vo);
					} while (exeCursor.moveToNext());
				}
				exeCursor.close();
			}
			// If the provider has no entries, the local table is not read at all and the list
			// stays empty.
			if(!downloadInfos.isEmpty()){
				String orderType = (isASC) ?  " ASC" : " DESC";
				SQLiteDatabase db = helper.getReadableDatabase();
				String orderBy = AppDownloads.COLUMN_ID + orderType;
				// The result order comes from this query and not from the provider cursor, because
				// objects are added while walking this cursor.
				Cursor appCursor = !(db instanceof SQLiteDatabase) ? db.query(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, null, null, null, null, orderBy) : SQLiteInstrumentation.query(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, null, null, null, null, orderBy);
				if(appCursor != null){
					if(appCursor.moveToFirst()){
						do {
							int downloadID = appCursor.getInt(appCursor.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
							// Example: local download_id 7 with a provider _id of 7 yields one
							// merged object, while local download_id 8 with no provider entry is
							// skipped.
							AppDownLoadVO vo = downloadInfos.get(downloadID);
							if(vo != null){
								setAppInfo(vo, appCursor);
								result.add(vo);
							}
						} while (appCursor.moveToNext());
					}
					appCursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 根据包名和版本号查询下载完成的记录
	 * @param packName
	 */
	public AppDownLoadVO findByAppComplete(String packName,int version){
		// Looks up one local row by package and version code, then requires its provider entry to
		// have status 200; any miss leaves null.
		AppDownLoadVO result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			String sql = AppDownloads.COLUMN_PACKAGE + "=? AND " + AppDownloads.COLUMN_VERSION_CODE + "=?";
			String[] selectionArgs = new String[]{packName,version+""};
			// The final argument "1" limits the query to one row, so only the first match is used.
			Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sql, selectionArgs, null, null, null, "1") : SQLiteInstrumentation.query(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sql, selectionArgs, null, null, null, "1");
			if(cursor != null){
				if(cursor.moveToFirst()){
					int downloadID = cursor.getInt(cursor.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
					String sqlStr = "_id=? AND status=?";
					String[] wheres = new String[]{downloadID+"","200"};
					Cursor exeCursor = context.getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, sqlStr, wheres, null);
					if(exeCursor != null){
						if(exeCursor.moveToFirst()){
							result = new AppDownLoadVO();
							// Both cursors stay open until the object is filled; setDownloadInfo
							// runs last, so its downloadID overwrites the equal value taken from
							// the local row.
							setAppInfo(result, cursor);
							setDownloadInfo(result, exeCursor);
						}
						exeCursor.close();
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 根据包名查询记录
	 * @param packName
	 */
	public AppDownLoadVO findByPackName(String packName){
		// Same flow as findByAppComplete, but it matches on package alone and accepts any provider
		// status; with several rows for one package, the first row the query returns is used.
		AppDownLoadVO result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			String sql = AppDownloads.COLUMN_PACKAGE + "=?";
			String[] selectionArgs = new String[]{packName};
			Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sql, selectionArgs, null, null, null, "1") : SQLiteInstrumentation.query(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sql, selectionArgs, null, null, null, "1");
			if(cursor != null){
				if(cursor.moveToFirst()){
					int downloadID = cursor.getInt(cursor.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
					String sqlStr = "_id=?";
					String[] wheres = new String[]{downloadID+""};
					Cursor exeCursor = context.getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, sqlStr, wheres, null);
					if(exeCursor != null){
						if(exeCursor.moveToFirst()){
							result = new AppDownLoadVO();
							setAppInfo(result, cursor);
							setDownloadInfo(result, exeCursor);
						}
						exeCursor.close();
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 根据downloadID查询记录
	 * @param downloadID
	 */
	public AppDownLoadVO findByDownloadID(int downloadID){
		// Null unless both the local row and a provider entry with the same id exist.
		AppDownLoadVO result = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			String sql = AppDownloads.COLUMN_DOWNLOAD_ID + "=?";
			String[] selectionArgs = new String[]{downloadID + ""};
			Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sql, selectionArgs, null, null, null, "1") : SQLiteInstrumentation.query(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sql, selectionArgs, null, null, null, "1");
			if(cursor != null){
				if(cursor.moveToFirst()){
					// Equals the downloadID argument, because the query filtered on it.
					int downID = cursor.getInt(cursor.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
					String sqlStr = "_id=?";
					String[] wheres = new String[]{downID+""};
					Cursor exeCursor = context.getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, sqlStr, wheres, null);
					if(exeCursor != null){
						if(exeCursor.moveToFirst()){
							result = new AppDownLoadVO();
							setAppInfo(result, cursor);
							setDownloadInfo(result, exeCursor);
						}
						exeCursor.close();
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 查询下载完成而未安装的应用
	 * @param isASC
	 */
	public List<AppDownLoadVO> findDownloadCompleteWillInstall(boolean isASC){
		// Returns downloads whose local will_install is 0 and whose provider status is 200.
		// doneWillInstall and notDoneWillInstall move a row out of this list and back into it.
		List<AppDownLoadVO> result = new ArrayList<AppDownLoadVO>();
		try {
			String orderType = (isASC) ?  " ASC" : " DESC";
			List<String> downIDStr = new ArrayList<String>();
			Map<Integer ,AppDownLoadVO> downAppInfos = new HashMap<Integer, AppDownLoadVO>();
			SQLiteDatabase db = helper.getReadableDatabase();
			String sqls = AppDownloads.COLUMN_WILL_INSTALL + "=?";
			String[] selectionArgs = new String[]{"0"};
			String orderBy = AppDownloads.COLUMN_ID + orderType;
			// Local rows are read first here, unlike in findAll, so their ids can build the
			// provider query; isASC only orders this local read.
			Cursor cursors = !(db instanceof SQLiteDatabase) ? db.query(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sqls, selectionArgs, null, null, orderBy) : SQLiteInstrumentation.query(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, sqls, selectionArgs, null, null, orderBy);
			if(cursors != null){
				if(cursors.moveToFirst()){
					do {
						AppDownLoadVO app = new AppDownLoadVO();
						setAppInfo(app, cursors);
						int downloadID = cursors.getInt(cursors.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
						downAppInfos.put(downloadID, app);
						downIDStr.add(downloadID+"");
					} while (cursors.moveToNext());
				}
				cursors.close();
			}
			//查询应用的下载状态信息
			if(!downIDStr.isEmpty()){
				// The placeholder clause must be built before "200" is added, so there is one ?
				// per id. Example: ids 5 and 9 give "(_id = ? OR _id = ? ) AND status=?" with the
				// arguments 5, 9, 200.
				String whereName = getWhereClauseForIds(downIDStr.toArray(new String[downIDStr.size()]));
				downIDStr.add("200");
		        whereName += " AND status=?";
		        // Results are added in the order the provider cursor returns them; no sort order
		        // is passed to this query.
		        Cursor exeCursors = context.getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, whereName, downIDStr.toArray(new String[downIDStr.size()]), null);
				if(exeCursors != null){
					if(exeCursors.moveToFirst()){
						do {
							// Provider entries with no local row in the map are ignored.
							int downloadID = exeCursors.getInt(exeCursors.getColumnIndex("_id"));
							AppDownLoadVO app = downAppInfos.get(downloadID);
							if(app != null){
								setDownloadInfo(app, exeCursors);
								result.add(app);
							}
						} while (exeCursors.moveToNext());
					}
					exeCursors.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Builds one "_id = ?" term per id, joined by OR inside parentheses; two ids give "(_id = ? OR
	 * _id = ? )". The trailing space of each term keeps the next OR separated. An empty array
	 * gives "()", which the only caller avoids by checking for an empty list first.
	 */
	private static String getWhereClauseForIds(String[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append("_id");
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }
	/**
	 * 更新willInstall为1
	 * @param appID
	 */
	public void doneWillInstall(int appID){
		try {
			ContentValues values = new ContentValues();
			// Sets will_install to 1 for the row with this appid. Because appid is UNIQUE, at most
			// one row changes, and none changes when the id is unknown.
			values.put(AppDownloads.COLUMN_WILL_INSTALL, 1);
			SQLiteDatabase db = helper.getWritableDatabase();
			String where = AppDownloads.COLUMN_APP_ID + "=?";
			String[] whereValues = new String[]{appID+""};
			if(!(db instanceof SQLiteDatabase)) db.update(AppDownloadDataBaseHelper.APP_DOWNLOADS, values, where, whereValues); else SQLiteInstrumentation.update(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, values, where, whereValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新willInstall为0
	 * @param appID
	 */
	public void notDoneWillInstall(int appID){
		try {
			ContentValues values = new ContentValues();
			// Sets the flag back to 0, which makes the row eligible again for
			// findDownloadCompleteWillInstall.
			values.put(AppDownloads.COLUMN_WILL_INSTALL, 0);
			SQLiteDatabase db = helper.getWritableDatabase();
			String where = AppDownloads.COLUMN_APP_ID + "=?";
			String[] whereValues = new String[]{appID+""};
			if(!(db instanceof SQLiteDatabase)) db.update(AppDownloadDataBaseHelper.APP_DOWNLOADS, values, where, whereValues); else SQLiteInstrumentation.update(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, values, where, whereValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 下载完成
	 */
	public List<AppDownLoadVO> findDownloadComplete(boolean isASC){
		List<AppDownLoadVO> result = new ArrayList<AppDownLoadVO>();
		try {
			Map<Integer,AppDownLoadVO> downloadInfos = new HashMap<Integer, AppDownLoadVO>();
			// Collects only provider entries with status 200, the value this method's comment
			// describes as completed.
			Cursor exeCursor = context.getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, "status=?", new String[]{"200"}, null);
			if(exeCursor != null){
				if(exeCursor.moveToFirst()){
					do {
						AppDownLoadVO vo = new AppDownLoadVO();
						//获取详细信息
						setDownloadInfo(vo, exeCursor);
						downloadInfos.put(vo.downloadID, vo);
					} while (exeCursor.moveToNext());
				}
				exeCursor.close();
			}
			// Unlike findAll, the local table is read even when no provider entry matched, and the
			// list then simply stays empty.
			String orderType = (isASC) ?  " ASC" : " DESC";
			SQLiteDatabase db = helper.getReadableDatabase();
			String orderBy = AppDownloads.COLUMN_ID + orderType;
			Cursor appCursor = !(db instanceof SQLiteDatabase) ? db.query(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, null, null, null, null, orderBy) : SQLiteInstrumentation.query(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, null, null, null, null, orderBy);
			if(appCursor != null){
				if(appCursor.moveToFirst()){
					do {
						int downloadID = appCursor.getInt(appCursor.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
						AppDownLoadVO vo = downloadInfos.get(downloadID);
						if(vo != null){
							setAppInfo(vo, appCursor);
							result.add(vo);
						}
					} while (appCursor.moveToNext());
				}
				appCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 正在下载或已暂停
	 */
	public List<AppDownLoadVO> findDownloading(boolean isASC){
		List<AppDownLoadVO> result = new ArrayList<AppDownLoadVO>();
		try {
			Map<Integer,AppDownLoadVO> downloadInfos = new HashMap<Integer, AppDownLoadVO>();
			// Collects provider entries with status 192, 193 or 190, the states this method's
			// comment describes as downloading or paused. The join with the local table then works
			// as in findDownloadComplete.
			Cursor exeCursor = context.getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, "status=? OR status=? OR status=?", new String[]{"192","193","190"}, null);
			if(exeCursor != null){
				if(exeCursor.moveToFirst()){
					do {
						AppDownLoadVO vo = new AppDownLoadVO();
						//获取详细信息
						setDownloadInfo(vo, exeCursor);
						downloadInfos.put(vo.downloadID, vo);
					} while (exeCursor.moveToNext());
				}
				exeCursor.close();
			}
			String orderType = (isASC) ?  " ASC" : " DESC";
			SQLiteDatabase db = helper.getReadableDatabase();
			String orderBy = AppDownloads.COLUMN_ID + orderType;
			Cursor appCursor = !(db instanceof SQLiteDatabase) ? db.query(AppDownloadDataBaseHelper.APP_DOWNLOADS, null, null, null, null, null, orderBy) : SQLiteInstrumentation.query(db, AppDownloadDataBaseHelper.APP_DOWNLOADS, null, null, null, null, null, orderBy);
			if(appCursor != null){
				if(appCursor.moveToFirst()){
					do {
						int downloadID = appCursor.getInt(appCursor.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
						AppDownLoadVO vo = downloadInfos.get(downloadID);
						if(vo != null){
							setAppInfo(vo, appCursor);
							result.add(vo);
						}
					} while (appCursor.moveToNext());
				}
				appCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 设置商店相关信息
	 * @param vo
	 * @param appCursor
	 */
	private void setAppInfo(AppDownLoadVO vo,Cursor appCursor){
		// Requires a cursor over the local table with all columns, as the queries here request
		// through a null projection; getColumnIndex returns -1 for a missing column and the read
		// then fails.
		vo.id = appCursor.getInt(appCursor.getColumnIndex(AppDownloads.COLUMN_ID));
		vo.appID = appCursor.getInt(appCursor.getColumnIndex(AppDownloads.COLUMN_APP_ID));
		vo.downloadID = appCursor.getInt(appCursor.getColumnIndex(AppDownloads.COLUMN_DOWNLOAD_ID));
		vo.appName = appCursor.getString(appCursor.getColumnIndex(AppDownloads.COLUMN_APP_NAME));
		vo.iconUrl = appCursor.getString(appCursor.getColumnIndex(AppDownloads.COLUMN_ICON_URL));
		vo.packageName = appCursor.getString(appCursor.getColumnIndex(AppDownloads.COLUMN_PACKAGE));
		vo.versionCode = appCursor.getInt(appCursor.getColumnIndex(AppDownloads.COLUMN_VERSION_CODE));
		vo.give = appCursor.getString(appCursor.getColumnIndex(AppDownloads.COLUMN_GIVE_COUNT));
		vo.free = appCursor.getString(appCursor.getColumnIndex(AppDownloads.COLUMN_FREE_COUNT));
		vo.type = appCursor.getString(appCursor.getColumnIndex(AppDownloads.COLUMN_TYPE));
	}
	/**
	 * 设置下载信息
	 * @param vo
	 * @param exeCursor
	 */
	private void setDownloadInfo(AppDownLoadVO vo,Cursor exeCursor){
		// Requires a provider cursor carrying these column names. The provider's _id becomes
		// downloadID, the key shared with the local download_id column.
		vo.downloadID = exeCursor.getInt(exeCursor.getColumnIndex("_id"));
		vo.currentBytes = exeCursor.getLong(exeCursor.getColumnIndex("current_bytes"));
		vo.downloadUrl = exeCursor.getString(exeCursor.getColumnIndex("uri"));
		vo.lastModified = exeCursor.getLong(exeCursor.getColumnIndex("lastmod"));
		vo.savePath = exeCursor.getString(exeCursor.getColumnIndex("_data"));
		vo.status = exeCursor.getInt(exeCursor.getColumnIndex("status"));
		vo.totalBytes = exeCursor.getLong(exeCursor.getColumnIndex("total_bytes"));
		vo.control = exeCursor.getInt(exeCursor.getColumnIndex("control"));
	}
	
	private String checkStr(String str){
		// Turns null into an empty string, so the text columns written by insertOrUpdate hold ""
		// rather than NULL.
		if(str == null){
			str = "";
		}
		return str;
	}
}
