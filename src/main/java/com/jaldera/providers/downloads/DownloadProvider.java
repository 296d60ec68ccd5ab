/*
 * Stores downloads in one SQLite table and serves it through content URIs; my_downloads and
 * all_downloads resolve to the same codes, so both see every row. A URI ending in an id narrows
 * the caller's selection to that row through where and args, which must agree on the order of
 * parameters. Inserts fill in defaults, and every change notifies observers of the URI. An insert,
 * a delete, or an update that sets status pending or deleted 1 also starts DownloadService.
 */
package com.jaldera.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the URIs of {@link Downloads} over one SQLite table. A new row, and a row set back to
 * pending or marked deleted, wakes {@link DownloadService}, which runs the rows.
 */
public class DownloadProvider extends ContentProvider {

	private static final String DB_NAME = "downloads.db";
	private static final String TABLE = "downloads";

	private static final int DOWNLOADS = 1;
	private static final int DOWNLOADS_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(Downloads.AUTHORITY, "my_downloads", DOWNLOADS);
		MATCHER.addURI(Downloads.AUTHORITY, "my_downloads/#", DOWNLOADS_ID);
		MATCHER.addURI(Downloads.AUTHORITY, "all_downloads", DOWNLOADS);
		MATCHER.addURI(Downloads.AUTHORITY, "all_downloads/#", DOWNLOADS_ID);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade, so the table is created on first open only.
		mHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// deleted defaults to 0, so rows inserted without that column never read as
				// deleted; _data stays null until the service picks a file.
				db.execSQL("CREATE TABLE " + TABLE + "(" + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Downloads.COLUMN_URI + " TEXT, " + Downloads._DATA + " TEXT, "
						+ Downloads.COLUMN_FILE_NAME_HINT + " TEXT, " + Downloads.COLUMN_STATUS + " INTEGER, "
						+ Downloads.COLUMN_CONTROL + " INTEGER, " + Downloads.COLUMN_CURRENT_BYTES + " INTEGER, "
						+ Downloads.COLUMN_TOTAL_BYTES + " INTEGER, " + Downloads.COLUMN_LAST_MODIFICATION + " INTEGER, "
						+ Downloads.COLUMN_TITLE + " TEXT, " + Downloads.COLUMN_DESCRIPTION + " TEXT, "
						+ Downloads.COLUMN_NOTIFICATION_PACKAGE + " TEXT, " + Downloads.COLUMN_VISIBILITY + " INTEGER, "
						+ Downloads.COLUMN_DELETED + " INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI that is not an id URI, including an unknown one, reports the directory type.
		return MATCHER.match(uri) == DOWNLOADS_ID ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
		// Cursors watch the queried URI, so the notifyChange in changed refreshes them.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Works on a copy, so the defaults never change the caller's values.
		ContentValues cv = new ContentValues(values);
		// The defaults make a bare insert pending and runnable, with 0 bytes fetched and an
		// unknown size of -1; values the caller supplied take precedence.
		putIfAbsent(cv, Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		putIfAbsent(cv, Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
		putIfAbsent(cv, Downloads.COLUMN_CURRENT_BYTES, 0);
		putIfAbsent(cv, Downloads.COLUMN_TOTAL_BYTES, -1);
		// The provider always sets the modification time, replacing any value the caller gave.
		cv.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		long id = mHelper.getWritableDatabase().insert(TABLE, null, cv);
		// SQLite reports a failed insert as -1; the caller then gets null and the service is not
		// woken.
		if (id < 0) {
			return null;
		}
		changed(uri, true);
		return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
		Integer status = values.getAsInteger(Downloads.COLUMN_STATUS);
		Integer deleted = values.getAsInteger(Downloads.COLUMN_DELETED);
		if (count > 0) {
			// Only a change back to pending or a deleted mark wakes the service, so the service's
			// own running, progress and final-status writes never wake it again. A pause does not
			// wake the service; the running fetch finds it at its next guarded progress write.
			changed(uri, (status != null && status == Downloads.STATUS_PENDING) || (deleted != null && deleted == 1));
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
		if (count > 0) {
			// A delete wakes the service so that it can stop a thread still fetching the removed
			// row.
			changed(uri, true);
		}
		return count;
	}

	/** Adds the row id of a .../# URI to the caller's selection, as the first parameter. */
	private static String where(Uri uri, String selection) {
		// Example: my_downloads/7 with selection "status=?" and args {"190"} becomes "_id=? AND
		// (status=?)" with args {"7", "190"}.
		if (MATCHER.match(uri) == DOWNLOADS_ID) {
			String byId = Downloads._ID + "=?";
			return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
		}
		// An unmatched URI throws here, so query, update and delete reject it; insert does not
		// check its URI.
		if (MATCHER.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return selection;
	}

	/** The caller's parameters, after the row id of a .../# URI. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != DOWNLOADS_ID) {
			return selectionArgs;
		}
		// The row id always goes first, to match the "_id=?" that where places first.
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	private static void putIfAbsent(ContentValues cv, String key, int value) {
		if (!cv.containsKey(key)) {
			cv.put(key, value);
		}
	}

	/**
	 * Repeated starts are cheap, because DownloadService merges start requests that arrive during
	 * a pass into one more pass.
	 */
	private void changed(Uri uri, boolean wakeService) {
		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
		if (wakeService) {
			context.startService(new Intent(context, DownloadService.class));
		}
	}
}
