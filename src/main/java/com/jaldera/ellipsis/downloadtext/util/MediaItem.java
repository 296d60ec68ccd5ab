/*
 * Extends DownloadEntity with MIME type, content disposition and user agent strings. As a subclass
 * it travels wherever a DownloadEntity does, including the service Intent extra.
 */
package com.jaldera.ellipsis.downloadtext.util;

import com.jaldera.ellipsis.download.text.DownloadEntity;

/**
 * A download as the app list asks for it: the entity and the HTTP details of its file.
 */
public class MediaItem extends DownloadEntity {

	private static final long serialVersionUID = 1L;

	private String mimetype;
	private String contentDisposition;
	private String userAgent;

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
