/*
 * Builds file paths: the "download" folder under external storage, and that folder joined with the
 * entity's name.
 */
package com.jaldera.ellipsis.download.text;

import android.os.Environment;

/**
 * Where downloaded files go.
 */
public class DownloadHelper {

	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/download";
	}

	public static String getAbsolutePath(DownloadEntity entity, String downloadPath) {
		return downloadPath + "/" + entity.getName();
	}
}
