/*
 * Holds one joined download record: store fields copied from the local table by setAppInfo, and
 * transfer fields copied from the downloads provider by setDownloadInfo.
 */
package com.jaldera.providers.downloads;

import java.io.Serializable;

public class AppDownLoadVO implements Serializable {

	private static final long serialVersionUID = 3L;
	
	public int id;
	/**
	 * Shared key between the local download_id column and the provider _id.
	 */
	public int downloadID;
	public int appID;
	public String appName;
	public String iconUrl;
	public String downloadUrl;
	public String packageName;
	public int status;
	public long lastModified;
	public String savePath;
	public long currentBytes;
	public long totalBytes;
	public int control;
	public int versionCode;
	
	public String give;
	public String free;
	public String type;
	
	/**
	 * Prints most fields as one semicolon-separated line; downloadUrl, control, give, free and
	 * type are not included.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id:").append(id).append(";");
		sb.append("downloadID:").append(downloadID).append(";");
		sb.append("appID:").append(appID).append(";");
		sb.append("appName:").append(appName).append(";");
		sb.append("iconUrl:").append(iconUrl).append(";");
		sb.append("packageName:").append(packageName).append(";");
		sb.append("status:").append(status).append(";");
		sb.append("lastModified:").append(lastModified).append(";");
		sb.append("savePath:").append(savePath).append(";");
		sb.append("currentBytes:").append(currentBytes).append(";");
		sb.append("totalBytes:").append(totalBytes).append(";");
		sb.append("versionCode:").append(versionCode);
		return sb.toString();
	}
}
