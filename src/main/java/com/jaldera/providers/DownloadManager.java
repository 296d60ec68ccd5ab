/*
 * Turns app requests into writes on the downloads provider: enqueue inserts a row built from a
 * Request, and pause, resume, restart and delete update or remove a row by id. This class never
 * fetches anything itself. The provider wakes DownloadService on inserts, on rows set back to
 * pending and on rows marked deleted, and that service does the fetching. Row operations use the
 * my_downloads base unless setAccessAllDownloads switches to all_downloads; enqueue always inserts
 * under my_downloads.
 */
package com.jaldera.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import com.jaldera.providers.downloads.Downloads;

import java.io.File;

/**
 * The app's handle on the downloads provider: enqueues requests and pauses, resumes, restarts and
 * removes rows. DownloadService runs what it writes.
 */
public class DownloadManager {

	/** Translated statuses, as the adapters read them. */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	private final ContentResolver mResolver;
	private final String mPackageName;
	/**
	 * Base of the row URIs used by pause, resume, restart, markRowDeleted and remove.
	 */
	private Uri mBaseUri = Downloads.CONTENT_URI;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mBaseUri = accessAllDownloads ? Downloads.ALL_DOWNLOADS_CONTENT_URI : Downloads.CONTENT_URI;
	}

	/** What one download fetches and where it puts it. */
	public static class Request {
		private final Uri mUri;
		private Uri mDestinationUri;
		private CharSequence mTitle;
		private CharSequence mDescription;
		/**
		 * Visible by default; false stores VISIBILITY_HIDDEN, which makes DownloadService skip the
		 * notifications for this download.
		 */
		private boolean mShowNotification = true;

		public Request(Uri uri) {
			mUri = uri;
		}

		public Request setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = description;
			return this;
		}

		public Request setShowRunningNotification(boolean show) {
			mShowNotification = show;
			return this;
		}

		/**
		 * A subPath that ends in "/" names a folder: the file then takes its name from the URI.
		 */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			// File drops a trailing slash from subPath, so the slash is appended again to keep the
			// folder meaning for DownloadService. Example: "apk/" gives "<dir>/apk/" and the
			// service picks the file name, while "a.apk" gives "<dir>/a.apk" as the file itself.
			mDestinationUri = Uri.parse(Uri.fromFile(new File(dir, subPath)) + (subPath.endsWith("/") ? "/" : ""));
			return this;
		}

		/**
		 * Title and description default to empty strings. The hint column is left out when no
		 * destination was set, and DownloadService then saves into the app's external Downloads
		 * folder.
		 */
		ContentValues toContentValues(String packageName) {
			ContentValues values = new ContentValues();
			values.put(Downloads.COLUMN_URI, mUri.toString());
			values.put(Downloads.COLUMN_NOTIFICATION_PACKAGE, packageName);
			if (mDestinationUri != null) {
				values.put(Downloads.COLUMN_FILE_NAME_HINT, mDestinationUri.toString());
			}
			values.put(Downloads.COLUMN_TITLE, mTitle == null ? "" : mTitle.toString());
			values.put(Downloads.COLUMN_DESCRIPTION, mDescription == null ? "" : mDescription.toString());
			values.put(Downloads.COLUMN_VISIBILITY, mShowNotification ? Downloads.VISIBILITY_VISIBLE : Downloads.VISIBILITY_HIDDEN);
			return values;
		}
	}

	/** @return the new download's id */
	public long enqueue(Request request) {
		// The provider answers with a URI ending in the new row id, so the id is read from the
		// last segment. A failed insert returns null, and this line then throws.
		Uri row = mResolver.insert(Downloads.CONTENT_URI, request.toContentValues(mPackageName));
		return Long.parseLong(row.getLastPathSegment());
	}

	public void pauseDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
		// Control paused makes a running fetch stop at its next progress write. The status is
		// stored here as well, so the row reads as paused even when no thread was running.
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PAUSED_BY_APP);
		mResolver.update(rowUri(id), values, null, null);
	}

	/** Goes on from the bytes already fetched. */
	public void resumeDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
		// Status pending wakes the service, which continues from current_bytes if the partial file
		// still exists.
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		mResolver.update(rowUri(id), values, null, null);
	}

	/** Fetches the file again from its first byte. */
	public void restartDownload(long id) {
		ContentValues values = new ContentValues();
		// current_bytes 0 makes the service start at byte 0 with no Range header, and a total of
		// -1 marks the size as unknown until the server answers.
		values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
		values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
		values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		mResolver.update(rowUri(id), values, null, null);
	}

	/** The row goes, its file stays. */
	public void markRowDeleted(long id) {
		ContentValues values = new ContentValues();
		// Setting deleted wakes the service, which then deletes the row itself and stops its
		// thread; the file on disk is not touched.
		values.put(Downloads.COLUMN_DELETED, 1);
		mResolver.update(rowUri(id), values, null, null);
	}

	/**
	 * Deletes the row at once, and the service's next pass stops the thread for the missing id and
	 * clears its notification. Returns the number of rows deleted, which is 0 for an unknown id.
	 */
	public int remove(long id) {
		return mResolver.delete(rowUri(id), null, null);
	}

	/** The provider's status code as one of the STATUS_* values above. */
	public static int translateStatus(int status) {
		// Every code not listed, including all 4xx and 5xx codes, counts as failed.
		switch (status) {
		case Downloads.STATUS_PENDING:
			return STATUS_PENDING;
		case Downloads.STATUS_RUNNING:
			return STATUS_RUNNING;
		case Downloads.STATUS_PAUSED_BY_APP:
			return STATUS_PAUSED;
		case Downloads.STATUS_SUCCESS:
			return STATUS_SUCCESSFUL;
		default:
			return STATUS_FAILED;
		}
	}

	private Uri rowUri(long id) {
		return ContentUris.withAppendedId(mBaseUri, id);
	}
}
