/*
 * Implements DownloadDao without any storage: add always returns false, setStatus and remove do
 * nothing, and both query methods return null rather than a list.
 */
package com.jaldera.ellipsis.download.text;

import java.util.ArrayList;

public class DownloadDaoImpl implements DownloadDao {
	
	@Override
	public boolean add(DownloadEntity entity) {
		return false;
	}
	
	
	@Override
	public void setStatus(DownloadEntity entity, int status) {
	}

	
	@Override
	public ArrayList<DownloadJob> getAllDownloadJobs(String downloadUrl, String packName) {
		return null;
	}

	
	@Override
	public void remove(DownloadJob entity) {
	}

	
	@Override
	public ArrayList<DownloadJob> getFinfDownloadJobs(String downloadUrl) {
		return null;
	}

}
