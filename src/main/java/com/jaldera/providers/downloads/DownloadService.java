/*
 * Runs downloads by reading the whole provider table on one update thread whenever the service is
 * started, and by fetching each runnable row on a thread of its own. Passes and fetch threads
 * share the DownloadInfo map, which is locked on itself. They signal each other through the
 * provider rows and the volatile mRunning and mStop flags. A fetch writes progress under a
 * control-is-run guard, so a pause or removal made through DownloadManager ends it at the next
 * progress write. When a fetch ends, it asks for another pass, and the service stops itself once a
 * pass finds nothing running.
 */
package com.jaldera.providers.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the rows of the downloads provider: each pending row that is not paused is fetched over
 * HTTP on its own thread, from the bytes it already has, into the file its hint names. The row's
 * status, sizes and file follow as it goes; every change goes to DownLoadEventManager's listeners,
 * a finished file to the app as android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.
 */
public class DownloadService extends Service {

	private static final String CHANNEL = "downloads";
	private static final String NOTIFY_TAG = "downloads";
	/**
	 * Minimum gap in ms between progress writes, notification updates and listener updates during
	 * a fetch.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	/**
	 * One entry per row id seen; an entry is dropped when its row leaves the table. Locked on the
	 * map itself, not on the service.
	 */
	private final Map<Long, DownloadInfo> mDownloads = new HashMap<Long, DownloadInfo>();
	private Thread mUpdateThread;
	/**
	 * Set by every request for a pass and cleared by the update thread before it reads the table,
	 * so a request that arrives during a pass causes exactly one more pass.
	 */
	private boolean mPendingUpdate;
	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateFromProvider();
		// Not sticky, so a killed service waits for the next provider change; a row it left
		// running is then treated as cut off and started again.
		return START_NOT_STICKY;
	}

	/** Reads the provider again on the update thread; calls that come meanwhile make one more pass. */
	private synchronized void updateFromProvider() {
		mPendingUpdate = true;
		// At most one update thread exists; later calls only set the flag that this thread checks.
		if (mUpdateThread == null) {
			mUpdateThread = new Thread("DownloadService") {
				@Override
				public void run() {
					while (true) {
						synchronized (DownloadService.this) {
							// The flag check, clearing mUpdateThread and the stop decision share
							// one lock with updateFromProvider. A call arriving now therefore
							// either sets the flag before this check or sees no thread and starts
							// a new one.
							if (!mPendingUpdate) {
								mUpdateThread = null;
								// While any fetch runs, the service stays up; the final
								// updateFromProvider of that fetch makes the pass that can stop
								// the service.
								if (!anyRunning()) {
									stopSelf();
								}
								return;
							}
							mPendingUpdate = false;
						}
						// The pass runs outside the lock, so new requests are not blocked during
						// the query.
						updateRows();
					}
				}
			};
			mUpdateThread.start();
		}
	}

	private void updateRows() {
		ContentResolver resolver = getContentResolver();
		Set<Long> present = new HashSet<Long>();
		Cursor c = resolver.query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null, null, null, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				long id = c.getLong(c.getColumnIndexOrThrow(Downloads._ID));
				DownloadInfo info;
				boolean known;
				synchronized (mDownloads) {
					info = mDownloads.get(id);
					known = info != null;
					if (!known) {
						info = new DownloadInfo();
						mDownloads.put(id, info);
					}
				}
				// While this row's thread runs, readFrom keeps the thread's status and byte counts
				// instead of the older values from the table.
				info.readFrom(c);
				if (info.mDeleted) {
					// markRowDeleted: the row goes, the file stays
					resolver.delete(rowUri(id), null, null);
					continue;
				}
				present.add(id);
				// A paused row stops any thread. A row that is neither pending nor cut off stays
				// idle. A STATUS_RUNNING row starts again only when this service instance had not
				// seen it before.
				if (info.mControl == Downloads.CONTROL_PAUSED) {
					info.mStop = true;
				} else if (!info.mRunning && (info.mStatus == Downloads.STATUS_PENDING
						|| (!known && info.mStatus == Downloads.STATUS_RUNNING))) {
					// a running row this service has not seen was cut off with an earlier process
					start(info);
				}
			}
		} finally {
			c.close();
		}
		synchronized (mDownloads) {
			for (Iterator<DownloadInfo> it = mDownloads.values().iterator(); it.hasNext();) {
				DownloadInfo info = it.next();
				// Rows missing from this pass, whether removed or marked deleted, get their thread
				// stopped and their notification cleared.
				if (!present.contains(info.mId)) {
					info.mStop = true;
					mNotificationManager.cancel(NOTIFY_TAG, (int) info.mId);
					it.remove();
				}
			}
		}
		sendChange();
	}

	/**
	 * Read under the map lock by the update thread when it decides whether to stop the service.
	 */
	private boolean anyRunning() {
		synchronized (mDownloads) {
			for (DownloadInfo info : mDownloads.values()) {
				if (info.mRunning) {
					return true;
				}
			}
		}
		return false;
	}

	private void start(final DownloadInfo info) {
		// Both flags are set before the thread starts. A later pass therefore cannot start the row
		// a second time, and an old stop request does not end the new fetch.
		info.mRunning = true;
		info.mStop = false;
		new Thread("Download " + info.mId) {
			@Override
			public void run() {
				try {
					Integer status = fetch(info);
					if (status != null) {
						finish(info, status);
					}
				} finally {
					// Cleared before the final request, so that pass sees the fetch as ended: it
					// can start the row again if it is pending, or stop the service.
					info.mRunning = false;
					updateFromProvider();
				}
			}
		}.start();
	}

	/**
	 * @return the row's final status, or null when it was paused or removed meanwhile
	 */
	private Integer fetch(DownloadInfo info) {
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			// A stored file name means an earlier run of this row; otherwise chooseFile picks a
			// file from the hint.
			File file = info.mFileName == null ? chooseFile(info) : new File(info.mFileName);
			// current_bytes is trusted only up to the file's real length. Example: a 5000-byte
			// file with current_bytes 8000 resumes at 5000. A missing file, or current_bytes 0
			// after restartDownload, starts at 0 with no Range header.
			long start = file.exists() ? Math.min(file.length(), info.mCurrentBytes) : 0;
			conn = (HttpURLConnection) new URL(info.mUri).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			// 200 means the server ignored the Range and sends the whole file, so writing restarts
			// at byte 0; 206 keeps the offset.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				// A 4xx or 5xx code becomes the row's status as it is, and any other code is
				// stored as STATUS_HTTP_DATA_ERROR.
				return Downloads.isStatusError(code) ? code : Downloads.STATUS_HTTP_DATA_ERROR;
			}
			long length = conn.getContentLength();
			info.mFileName = file.getPath();
			info.mCurrentBytes = start;
			// For a 206, the header gives only the remaining length, so the total adds the offset.
			// Example: offset 5000 and length 3000 give 8000; a missing length gives -1.
			info.mTotalBytes = length < 0 ? -1 : start + length;
			info.mStatus = Downloads.STATUS_RUNNING;
			ContentValues values = new ContentValues();
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
			values.put(Downloads._DATA, info.mFileName);
			values.put(Downloads.COLUMN_TOTAL_BYTES, info.mTotalBytes);
			// The first progress write stores the running status, the file path and the total, so
			// the row names its file before any byte is written.
			if (!reportProgress(info, values)) {
				return null;
			}
			file.getParentFile().mkdirs();
			out = new RandomAccessFile(file, "rw");
			// Truncating to the offset drops any bytes past it, and with a 200 the file is
			// emptied.
			out.setLength(start);
			out.seek(start);
			in = conn.getInputStream();
			byte[] buf = new byte[8192];
			long last = System.currentTimeMillis();
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				info.mCurrentBytes += n;
				// Progress is written at most once per interval, and each such write is also where
				// a pause or removal ends the loop.
				if (System.currentTimeMillis() - last >= PROGRESS_INTERVAL) {
					last = System.currentTimeMillis();
					if (!reportProgress(info, new ContentValues())) {
						return null;
					}
				}
			}
			// Without a length header, the total becomes the number of bytes actually received.
			if (info.mTotalBytes < 0) {
				info.mTotalBytes = info.mCurrentBytes;
			}
			return Downloads.STATUS_SUCCESS;
		} catch (IOException e) {
			e.printStackTrace();
			// If mStop is already set, the row is left as it is instead of being marked failed.
			return info.mStop ? null : Downloads.STATUS_HTTP_DATA_ERROR;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes the bytes fetched so far. @return false when the row was paused or removed meanwhile
	 */
	private boolean reportProgress(DownloadInfo info, ContentValues values) {
		ContentResolver resolver = getContentResolver();
		values.put(Downloads.COLUMN_CURRENT_BYTES, info.mCurrentBytes);
		values.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		// The guarded update matches only while control is run, so for a row paused through
		// DownloadManager it changes nothing and the fetch ends.
		boolean goOn = !info.mStop && resolver.update(rowUri(info.mId), values,
				Downloads.COLUMN_CONTROL + "=?", new String[] { "" + Downloads.CONTROL_RUN }) > 0;
		if (!goOn) {
			info.mStop = true;
			// The fallback write stores the byte counts without the guard and without the status,
			// which keeps the paused status already stored; a count of 0 then means the row is
			// gone.
			values.remove(Downloads.COLUMN_STATUS);
			if (resolver.update(rowUri(info.mId), values, null, null) == 0) {
				// removed
				mNotificationManager.cancel(NOTIFY_TAG, (int) info.mId);
				return false;
			}
			info.mStatus = Downloads.STATUS_PAUSED_BY_APP;
		}
		showNotification(info);
		sendChange();
		return goOn;
	}

	private void finish(DownloadInfo info, int status) {
		// The status is set first, so the notification below shows the final state.
		info.mStatus = status;
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, status);
		values.put(Downloads.COLUMN_CURRENT_BYTES, info.mCurrentBytes);
		values.put(Downloads.COLUMN_TOTAL_BYTES, info.mTotalBytes);
		values.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		// A row removed in the meantime updates nothing, and then neither a notification nor a
		// broadcast is made.
		if (getContentResolver().update(rowUri(info.mId), values, null, null) > 0) {
			showNotification(info);
			if (status == Downloads.STATUS_SUCCESS) {
				// DOWNLOAD_COMPLETE and DOWNLOAD_NOTIFICATION_CLICKED are protected broadcasts: on a device
				// only the system may send them. They stay, as DownloadReceiver checks these names.
				Intent done = new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				// Delivery is limited to the package named in the row, or to this app when the row
				// names none.
				done.setPackage(TextUtils.isEmpty(info.mPackage) ? getPackageName() : info.mPackage);
				done.putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, info.mId);
				sendBroadcast(done);
			}
		}
		sendChange();
	}

	/** The file the hint names, or a new one named after the URI in the folder it names. */
	private File chooseFile(DownloadInfo info) {
		File dir;
		if (info.mHint == null) {
			dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		} else if (info.mHint.endsWith("/")) {
			dir = new File(Uri.parse(info.mHint).getPath());
		} else {
			return new File(Uri.parse(info.mHint).getPath());
		}
		dir.mkdirs();
		String name = Uri.parse(info.mUri).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = "download-" + info.mId;
		}
		File file = new File(dir, name);
		// Taken names get a numeric prefix: a.apk is tried first, then 1-a.apk, 2-a.apk and so on
		// until a free name is found.
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, i + "-" + name);
		}
		return file;
	}

	private void showNotification(DownloadInfo info) {
		if (info.mVisibility != Downloads.VISIBILITY_VISIBLE) {
			return;
		}
		Intent click = new Intent(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED);
		click.setPackage(getPackageName());
		// The request code is the row id, so each row keeps its own PendingIntent under
		// FLAG_UPDATE_CURRENT.
		PendingIntent pi = PendingIntent.getBroadcast(this, (int) info.mId, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// From API 26 the builder must name the channel created in onCreate.
		Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
		b.setContentTitle(info.mTitle).setContentIntent(pi).setAutoCancel(true);
		if (info.mStatus == Downloads.STATUS_SUCCESS) {
			b.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("下载完成");
		} else if (Downloads.isStatusError(info.mStatus)) {
			b.setSmallIcon(android.R.drawable.stat_sys_warning).setContentText("下载失败");
		} else if (info.mStatus == Downloads.STATUS_PAUSED_BY_APP) {
			b.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("暂停");
		} else {
			// Example: 2500 of 10000 bytes shows 25 percent; an unknown total of -1 or 0 shows an
			// indeterminate bar.
			int percent = info.mTotalBytes > 0 ? (int) (info.mCurrentBytes * 100 / info.mTotalBytes) : 0;
			b.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true).setContentText(info.mDescription)
					.setProgress(100, percent, info.mTotalBytes <= 0);
		}
		// The row id, cast to int, is the notification id under a fixed tag; updateRows and
		// reportProgress cancel the same pair.
		mNotificationManager.notify(NOTIFY_TAG, (int) info.mId, b.build());
	}

	private void sendChange() {
		List<DownloadInfo> infos;
		synchronized (mDownloads) {
			// Listeners get a copy of the list made under the lock, so they can iterate while the
			// map changes. The DownloadInfo objects themselves are shared and may still change.
			infos = new ArrayList<DownloadInfo>(mDownloads.values());
		}
		DownLoadEventManager.sendDownLoadChange(infos);
	}

	private static Uri rowUri(long id) {
		// Always uses the all_downloads base, so the service reaches every row whichever URI
		// created it.
		return ContentUris.withAppendedId(Downloads.ALL_DOWNLOADS_CONTENT_URI, id);
	}
}
