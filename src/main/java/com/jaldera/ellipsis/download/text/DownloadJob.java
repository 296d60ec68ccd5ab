/*
 * Runs one download on its own thread and reports on it. start checks the state and the network,
 * then spawns a thread that runs fetch. pause and cancel only raise mStop, which the read loop
 * checks after each block, so the thread ends at its next read. Every status change goes through
 * setStatus, which stores the status through the provider and wakes the observers. Listener calls
 * are sent to the main thread by post. A non-null mThread marks a running fetch and is guarded by
 * the job's monitor.
 */
package com.jaldera.ellipsis.download.text;

import android.os.Handler;
import android.os.Looper;

import com.jaldera.ellipsis.app.EllipsisApplication;
import com.jaldera.ellipsis.downloadtext.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one DownloadEntity over HTTP into the download folder, going on from the bytes already
 * on disk. Status: 1 downloaded, 2 downloading, 3 paused, 4 waiting (no network), 5 failed. The
 * listener hears each change on the main thread; the manager's observers hear every change.
 */
public class DownloadJob {

	/**
	 * Progress is posted at most every 500 ms, so the listener and observers are not called for
	 * each 8 KB block.
	 */
	private static final long PROGRESS_INTERVAL = 500;
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final DownloadEntity mEntity;
	private final String mDownloadPath;
	private DownloadJobListener mListener;
	private volatile long mDownloadedSize;
	private volatile long mTotalSize;
	private volatile boolean mStop;
	private boolean mUserPause;
	private boolean mUserStart;
	private Thread mThread;

	public DownloadJob(DownloadEntity entity, String downloadPath, int startId) {
		mEntity = entity;
		mDownloadPath = downloadPath;
		File file = getFile();
		// Counting the bytes already on disk lets a restored job show its progress before it runs
		// again.
		mDownloadedSize = file.exists() ? file.length() : 0;
		mTotalSize = entity.getContentLength();
	}

	public DownloadEntity getEntity() {
		return mEntity;
	}

	public int getStatus() {
		return mEntity.getStatus();
	}

	public void setListener(DownloadJobListener listener) {
		mListener = listener;
	}

	public void setUserPause(boolean userPause) {
		mUserPause = userPause;
	}

	public void setUserStart(boolean userStart) {
		mUserStart = userStart;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public long getmTotalSize() {
		return mTotalSize;
	}

	/** Percent done, 0 to 100. */
	public int getProgress() {
		// Multiplies before dividing, so 512 of 2048 bytes gives 25 rather than 0. An unknown
		// total of -1 gives 0.
		return mTotalSize > 0 ? (int) (mDownloadedSize * 100 / mTotalSize) : 0;
	}

	public int getNotifyIdByHashId() {
		// Jobs with equal URLs share one notification id.
		return mEntity.getId().hashCode();
	}

	public void notifyDownloadStarted() {
		if (mListener != null) {
			mListener.downloadStarted(this);
		}
	}

	/** Does nothing for a finished or running job, or one the user paused. */
	public synchronized void start() {
		// A non-null mThread means a fetch is running, so a second start cannot spawn a second
		// thread. mUserPause is not cleared here, so setUserPause(false) must come before start
		// can run a paused job.
		if (getStatus() == 1 || mThread != null || mUserPause) {
			return;
		}
		// With no network the job waits at status 4 with no thread, and only a later start call
		// runs it.
		if (!NetworkUtil.isNetworkAvailable(EllipsisApplication.getContext())) {
			setStatus(4);
			post(4);
			return;
		}
		// Reset before the thread begins, or a job paused earlier would stop at its first block.
		mStop = false;
		setStatus(2);
		mThread = new Thread("DownloadJob") {
			@Override
			public void run() {
				fetch();
			}
		};
		mThread.start();
	}

	public synchronized void pause() {
		if (getStatus() == 1) {
			return;
		}
		// Does not wait for the thread. The running fetch may write one more block, then returns
		// without touching the status, which stays 3.
		mStop = true;
		setStatus(3);
		post(3);
	}

	/** Stops the job and drops it with its file. */
	public synchronized void cancel() {
		mStop = true;
		// The provider drops the job and its row first. Status writes from the thread that is
		// still finishing then find the job in neither list and store nothing.
		manager().getProvider().removeDownload(this);
		getFile().delete();
		post(3);
		manager().notifyObservers();
	}

	private void fetch() {
		File file = getFile();
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile out = null;
		boolean done = false;
		try {
			// The resume point is read again from disk on every run, not taken from
			// mDownloadedSize.
			long start = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(mEntity.getUrl()).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			// A 200 means the server ignored Range and is sending the whole file, so writing
			// restarts at 0 and setLength below truncates the partial file. Any code other than
			// 200 or 206 fails the job.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + mEntity.getUrl());
			}
			long length = conn.getContentLength();
			// Content-Length counts only the part being sent, so the resume point is added: 1000
			// bytes on disk and a 206 of 4000 gives 5000. An absent length gives -1.
			mTotalSize = length < 0 ? -1 : start + length;
			mEntity.setContentLength(mTotalSize);
			mDownloadedSize = start;
			file.getParentFile().mkdirs();
			out = new RandomAccessFile(file, "rw");
			// setLength followed by seek drops anything past the resume point and writes from
			// there.
			out.setLength(start);
			out.seek(start);
			in = conn.getInputStream();
			post(2);
			long last = System.currentTimeMillis();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				// Returning here skips done, so the finally block leaves the status that pause or
				// cancel set.
				if (mStop) {
					return;
				}
				out.write(buf, 0, n);
				mDownloadedSize += n;
				if (System.currentTimeMillis() - last >= PROGRESS_INTERVAL) {
					last = System.currentTimeMillis();
					post(0);
					manager().notifyObservers();
				}
			}
			// With no length from the server, the total becomes the bytes received once the stream
			// ends.
			if (mTotalSize < 0) {
				mTotalSize = mDownloadedSize;
			}
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
			// An error after pause or cancel is ignored. Otherwise the status becomes 5 when the
			// network is up and 4 when it is down.
			if (!mStop) {
				setStatus(NetworkUtil.isNetworkAvailable(EllipsisApplication.getContext()) ? 5 : 4);
				post(3);
			}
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
			// Cleared under the monitor so that the synchronized start can launch a new thread
			// straight after.
			synchronized (this) {
				mThread = null;
			}
			// Status 1 is set only after the streams are closed and mThread is cleared.
			if (done) {
				setStatus(1);
				post(1);
			}
			manager().notifyObservers();
		}
	}

	private File getFile() {
		return new File(DownloadHelper.getAbsolutePath(mEntity, mDownloadPath));
	}

	private void setStatus(int status) {
		mEntity.setStatus(status);
		manager().getProvider().updateStatus(this);
		manager().notifyObservers();
	}

	private static DownloadManager manager() {
		return EllipsisApplication.getInstance().getDownloadManager();
	}

	/**
	 * Tells the listener on the main thread: 0 progress, 1 ended, 2 downloading began, 3 paused or
	 * failed, 4 waiting. A job with no listener still reaches the provider when it ends.
	 */
	private void post(final int what) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read on the main thread when the message runs, so a listener set or cleared
				// after the post still decides where it goes.
				DownloadJobListener l = mListener;
				if (l == null) {
					if (what == 1) {
						manager().getProvider().downloadCompleted(DownloadJob.this);
					}
					return;
				}
				switch (what) {
				case 0:
					l.updateNotifyOnDownloading(DownloadJob.this);
					break;
				case 1:
					l.downloadEnded(DownloadJob.this);
					break;
				case 2:
					l.downloadOnDownloading(DownloadJob.this);
					break;
				case 3:
					l.downloadOnPause(DownloadJob.this);
					break;
				case 4:
					l.downloadPaused(DownloadJob.this);
					break;
				}
			}
		});
	}
}
