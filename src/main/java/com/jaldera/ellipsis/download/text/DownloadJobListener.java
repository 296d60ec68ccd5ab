package com.jaldera.ellipsis.download.text;

/**
 * Receives each state change of a DownloadJob. downloadPaused means waiting, while downloadOnPause
 * means paused by the network or the user.
 */
public interface DownloadJobListener {
	
	/**
	 * download is waiting.
	 * 
	 * @param job
	 */
	void downloadPaused(DownloadJob job);

	
	/**
	 * download is going on.
	 * 
	 * @param job
	 */
	void downloadStarted(DownloadJob job);

	
	/**
	 * media download on pause by network or by user.
	 * 
	 * @param job
	 */
	void downloadOnPause(DownloadJob job);

	
	/**
	 * only media source is downloading.
	 * 
	 * @param job
	 */
	void downloadOnDownloading(DownloadJob job);

	
	/**
	 * downloading service is need to update notification.
	 * 
	 * @param job
	 */
	void updateNotifyOnDownloading(DownloadJob job);

	
	/**
	 * download job has been ended.
	 * 
	 * @param job
	 */
	void downloadEnded(DownloadJob job);

}
