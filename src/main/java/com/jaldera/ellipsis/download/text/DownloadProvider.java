/*
 * Keeps queued and completed jobs in two in-memory lists, mirrored in a table through DownloadDao
 * in download.db inside the download folder. The constructor loads every stored row: rows with
 * status 1 go to completed, and the rest wait in mRestoredJobs until DownloadManager takes them
 * and sends them back through the service. Every list access is synchronized on the provider.
 */
package com.jaldera.ellipsis.download.text;

import java.util.ArrayList;
import java.util.List;

/**
 * The download queue: jobs being fetched and jobs done, kept in the "download" table so that they
 * outlive the app.
 */
public class DownloadProvider {

	private final ArrayList<DownloadJob> mQueuedJobs = new ArrayList<DownloadJob>();
	private final ArrayList<DownloadJob> mCompletedJobs = new ArrayList<DownloadJob>();
	/** Unfinished jobs read from the table at start, to be queued again. */
	private final ArrayList<DownloadJob> mRestoredJobs = new ArrayList<DownloadJob>();
	private final DownloadManager mDownloadManager;
	private final DownloadDao mDownloadDao;

	public DownloadProvider(DownloadManager downloadManager) {
		mDownloadManager = downloadManager;
		// The database sits in the external download folder, beside the files it describes.
		mDownloadDao = new DownloadDaoImplWithoutContext(DownloadHelper.getDownloadPath() + "/download.db");
		for (DownloadJob job : mDownloadDao.getAllDownloadJobs(null, null)) {
			if (job.getStatus() == 1) {
				mCompletedJobs.add(job);
			} else {
				mRestoredJobs.add(job);
			}
		}
	}

	/** @return false when a job for the same id is already queued or done */
	public synchronized boolean queueDownload(DownloadJob job) {
		// Compares ids, which are URLs, against both lists, so a finished URL cannot be queued
		// again until it is removed.
		for (DownloadJob j : getAllDownloads()) {
			if (j.getEntity().getId().equals(job.getEntity().getId())) {
				return false;
			}
		}
		mQueuedJobs.add(job);
		mDownloadDao.add(job.getEntity());
		mDownloadManager.notifyObservers();
		return true;
	}

	public synchronized void downloadCompleted(DownloadJob job) {
		mQueuedJobs.remove(job);
		// A second call for the same job leaves a single entry in completed.
		if (!mCompletedJobs.contains(job)) {
			mCompletedJobs.add(job);
		}
		mDownloadDao.setStatus(job.getEntity(), 1);
		mDownloadManager.notifyObservers();
	}

	synchronized void removeDownload(DownloadJob job) {
		mQueuedJobs.remove(job);
		mCompletedJobs.remove(job);
		mDownloadDao.remove(job);
	}

	synchronized void updateStatus(DownloadJob job) {
		// A job in neither list, such as a restored one before it is queued again or one dropped
		// by cancel, keeps its status changes in memory only.
		if (mQueuedJobs.contains(job) || mCompletedJobs.contains(job)) {
			mDownloadDao.setStatus(job.getEntity(), job.getStatus());
		}
	}

	public synchronized ArrayList<DownloadJob> getAllDownloads() {
		ArrayList<DownloadJob> all = new ArrayList<DownloadJob>(mQueuedJobs);
		all.addAll(mCompletedJobs);
		return all;
	}

	synchronized List<DownloadJob> takeRestoredJobs() {
		// Copies and then clears, so a second call returns an empty list.
		List<DownloadJob> restored = new ArrayList<DownloadJob>(mRestoredJobs);
		mRestoredJobs.clear();
		return restored;
	}
}
