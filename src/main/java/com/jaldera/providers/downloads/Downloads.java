/*
 * Names the provider's URIs, columns and codes, which DownloadManager, DownloadProvider and
 * DownloadService share so that all three agree on the table. Statuses below 200 mean the download
 * has not finished, 200 means it is done, and 4xx and 5xx are failures. The service stores HTTP
 * error codes in the status column as they come. Control decides whether the service may run a
 * row, separately from its status.
 */
package com.jaldera.providers.downloads;

import android.net.Uri;

/**
 * The downloads provider's contract: its content URIs, the columns of its table and the status
 * and control codes stored in them.
 */
public final class Downloads {

	public static final String AUTHORITY = "com.jalvilin.downloads";

	/** Downloads of this application. */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

	/** Every download, whichever application asked for it. */
	public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

	public static final String _ID = "_id";
	public static final String COLUMN_URI = "uri";
	/** Full path of the local file. */
	public static final String _DATA = "_data";
	/** Where the file goes: a file: URI of a folder (ending in /) or of a file. */
	public static final String COLUMN_FILE_NAME_HINT = "hint";
	/**
	 * Holds a STATUS_* value or an HTTP error code taken from the server's answer.
	 */
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CONTROL = "control";
	/**
	 * Bytes written to the file so far; a resume starts from the smaller of this value and the
	 * file's length.
	 */
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	/**
	 * -1 while the size is unknown.
	 */
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	public static final String COLUMN_LAST_MODIFICATION = "lastmod";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
	public static final String COLUMN_VISIBILITY = "visibility";
	/**
	 * 1 asks the service to delete the row while keeping its file.
	 */
	public static final String COLUMN_DELETED = "deleted";

	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_PAUSED_BY_APP = 193;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_HTTP_DATA_ERROR = 495;

	/**
	 * A running fetch is stopped by control, not by status, because its progress writes require
	 * CONTROL_RUN.
	 */
	public static final int CONTROL_RUN = 0;
	public static final int CONTROL_PAUSED = 1;

	public static final int VISIBILITY_VISIBLE = 0;
	public static final int VISIBILITY_HIDDEN = 2;

	private Downloads() {
	}

	/** 4xx and 5xx codes: the download failed. */
	public static boolean isStatusError(int status) {
		// Example: 404 and 503 are errors, while 200 and the 19x codes are not.
		return status >= 400 && status < 600;
	}
}
