/*
 * Owns the DownloadProvider and a weak set of observers. download() starts DownloadService with an
 * ACTION_ADD_TO_DOWNLOAD Intent that carries the entity. Lookups read the provider's current
 * lists. Jobs and the provider call notifyObservers after every change, sometimes from a job's
 * download thread, so observers run on whichever thread notifies.
 */
package com.jaldera.ellipsis.download.text;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's download engine (JalvilinApplication.getDownloadManager()): hands new downloads to
 * DownloadService, finds the jobs of the DownloadProvider and tells the observers of each change.
 * MediaItem is the DownloadEntity that SystemUtil fills. Jobs left unfinished by an earlier run are queued again when it is made.
 */
public class DownloadManager {

	private final DownloadProvider mProvider;
	/**
	 * Weak keys let an observer that has been garbage-collected drop out without unregistering,
	 * and the synchronized wrapper guards add against a notify running at the same time.
	 */
	private final Set<DownloadObserver> mObservers = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<DownloadObserver, Boolean>()));

	public DownloadManager(Context context) {
		mProvider = new DownloadProvider(this);
		// Restored jobs take the same Intent path as a new download; takeRestoredJobs empties the
		// provider's list, so this happens once.
		for (DownloadJob job : mProvider.takeRestoredJobs()) {
			download(job.getEntity(), context);
		}
	}

	public DownloadProvider getProvider() {
		return mProvider;
	}

	/** Queues the entity in DownloadService, which starts it. */
	public void download(DownloadEntity entity, Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
		intent.putExtra(DownloadService.EXTRA_MEDIAITEM_ENTRY, entity);
		context.startService(intent);
	}

	public ArrayList<DownloadJob> getAllDownloads() {
		return mProvider.getAllDownloads();
	}

	/** Jobs for the URL, else for the package; all jobs when both are empty. */
	public List<DownloadJob> getFindAllDownloads(String downloadUrl, String packName) {
		List<DownloadJob> found = new ArrayList<DownloadJob>();
		for (DownloadJob job : mProvider.getAllDownloads()) {
			DownloadEntity e = job.getEntity();
			// A non-empty URL is matched alone and packName is ignored. With an empty URL and
			// packName "a.b", only jobs whose package is "a.b" are returned.
			if (!TextUtils.isEmpty(downloadUrl) ? downloadUrl.equals(e.getUrl())
					: TextUtils.isEmpty(packName) || packName.equals(e.getPackName())) {
				found.add(job);
			}
		}
		return found;
	}

	/** Observers are held weakly: an adapter that goes away stops hearing. */
	public void registerDownloadObserver(DownloadObserver observer) {
		mObservers.add(observer);
	}

	public void notifyObservers() {
		List<DownloadObserver> observers;
		// Iterating a synchronized set needs its lock. Copying first lets observers run without
		// holding it, and register others while they run.
		synchronized (mObservers) {
			observers = new ArrayList<DownloadObserver>(mObservers);
		}
		for (DownloadObserver observer : observers) {
			observer.onDownloadChanged(this);
		}
	}
}
