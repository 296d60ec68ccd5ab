/*
 * Pairs a download URL with a file name taken from its last path segment, so a path ending in
 * /files/app.apk gives app.apk. An empty path gives the hex of url.hashCode().
 */
package com.jaldera.ellipsis.downloadtext.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A download URL and the file name it gets: the URL's last path segment.
 */
public class DownloadItem {

	private final String url;
	private final String fileName;

	public DownloadItem(Context context, String url) {
		this.url = url;
		String name = Uri.parse(url).getLastPathSegment();
		this.fileName = TextUtils.isEmpty(name) ? Integer.toHexString(url.hashCode()) : name;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}
}
