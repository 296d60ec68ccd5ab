/*
 * A serializable value object that carries one download between the app list, the DownloadService
 * Intent extra and the "download" table. DownloadEntityDBBuilder copies every field except status
 * and srcPath into columns. Status reaches the "downloaded" column through the DAO, and srcPath is
 * rebuilt from the download folder and name on restore. DownloadJob reads status and contentLength
 * and writes both back as the transfer runs.
 */
package com.jaldera.ellipsis.download.text;

import java.io.Serializable;

/**
 * One file to download and the reward that comes with it. The id is the download URL; status is
 * the job's state (1 downloaded, 2 downloading, 3 paused, 4 waiting, 5 failed) and is kept in the
 * "downloaded" column.
 */
public class DownloadEntity implements Serializable {

	/**
	 * Kept at 1 because entities are serialized into Intent extras and must read back with the
	 * same class shape; MediaItem declares its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The download URL, which is also the key. DownloadProvider rejects a second job with an equal
	 * id, and DownloadJob's notification id is this string's hashCode.
	 */
	private String id;
	private String url;
	/** File name on disk. */
	private String name;
	/** Name shown to the user. */
	private String fileName;
	/**
	 * The absolute file path; on restore it is computed rather than read from the table.
	 */
	private String srcPath;
	private String imagePath;
	private String gameId;
	private String account;
	private String password;
	private String apikey;
	private String flow;
	private String packName;
	/**
	 * Total bytes. DownloadJob sets this to -1 when the server sends no length, and DownloadUtils
	 * then shows it as 0.00.
	 */
	private long contentLength;
	/**
	 * One of 1 to 5; 0 until it is set, so a new entity counts as neither done nor running.
	 */
	private int status;
	/** Restored from the database when the app started rather than added by the user. */
	private boolean fromStart;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** The value of the "downloaded" column: the status. */
	public int getDownloaded() {
		return status;
	}

	public boolean isFromStart() {
		return fromStart;
	}

	public void setFromStart(boolean fromStart) {
		this.fromStart = fromStart;
	}
}
