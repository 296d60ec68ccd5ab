/*
 * Holds one download row in memory for DownloadService, which keeps one instance per id and
 * refreshes it on every pass over the provider. While mRunning is true, the fetch thread owns the
 * status, file name and byte counts, so readFrom leaves them alone; all other fields are refreshed
 * on every pass. Fetch threads check mStop to end early and clear mRunning when they finish. The
 * update pass reads mRunning to decide whether to start a row or to stop the service.
 */
package com.jaldera.providers.downloads;

import android.database.Cursor;

/**
 * One row of the downloads provider as DownloadService holds it while it runs the row; the
 * listeners of DownLoadEventManager receive these.
 */
public class DownloadInfo {
	public long mId;
	public String mUri;
	public String mHint;
	public String mFileName;
	public int mStatus;
	public int mControl;
	public long mCurrentBytes;
	public long mTotalBytes;
	public String mTitle;
	public String mDescription;
	public String mPackage;
	public int mVisibility;
	public boolean mDeleted;

	/** Set while a thread fetches the file; the thread stops when mStop turns true. */
	volatile boolean mRunning;
	/**
	 * Set by the update pass when the row is paused or has gone, and by reportProgress when its
	 * guarded write finds the row no longer runnable.
	 */
	volatile boolean mStop;

	/** Copies the row under the cursor; the byte counts only while no thread runs the row. */
	void readFrom(Cursor c) {
		mId = c.getLong(c.getColumnIndexOrThrow(Downloads._ID));
		mUri = c.getString(c.getColumnIndexOrThrow(Downloads.COLUMN_URI));
		mHint = c.getString(c.getColumnIndexOrThrow(Downloads.COLUMN_FILE_NAME_HINT));
		mControl = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_CONTROL));
		mTitle = c.getString(c.getColumnIndexOrThrow(Downloads.COLUMN_TITLE));
		mDescription = c.getString(c.getColumnIndexOrThrow(Downloads.COLUMN_DESCRIPTION));
		mPackage = c.getString(c.getColumnIndexOrThrow(Downloads.COLUMN_NOTIFICATION_PACKAGE));
		mVisibility = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_VISIBILITY));
		mDeleted = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_DELETED)) == 1;
		if (!mRunning) {
			mFileName = c.getString(c.getColumnIndexOrThrow(Downloads._DATA));
			mStatus = c.getInt(c.getColumnIndexOrThrow(Downloads.COLUMN_STATUS));
			mCurrentBytes = c.getLong(c.getColumnIndexOrThrow(Downloads.COLUMN_CURRENT_BYTES));
			mTotalBytes = c.getLong(c.getColumnIndexOrThrow(Downloads.COLUMN_TOTAL_BYTES));
		}
	}
}
