/*
 * Column names of the app_downloads table, used by AppDownLoadDAO for its queries and values.
 */
package com.jaldera.providers.downloads;

public class AppDownloads {
	/**主键ID*/
	public static final String COLUMN_ID = "_id";
	/**downloadID*/
	public static final String COLUMN_DOWNLOAD_ID = "download_id";
	/**appID*/
	public static final String COLUMN_APP_ID = "appid";
	/**应用版本*/
	public static final String COLUMN_VERSION_CODE = "version_code";
	/**应用包名*/
	public static final String COLUMN_PACKAGE = "package";
	/**应用名*/
	public static final String COLUMN_APP_NAME = "app_name";
	/**应用ICON URL*/
	public static final String COLUMN_ICON_URL = "icon_url";
	/**是否等待安装*/
	public static final String COLUMN_WILL_INSTALL = "will_install";
	
	/**
	 * These three names must match the CREATE TABLE statement in AppDownloadDataBaseHelper, which
	 * stores them as TEXT.
	 */
	public static final String COLUMN_TYPE = "type";
	
	public static final String COLUMN_GIVE_COUNT = "give_count";
	
	public static final String COLUMN_FREE_COUNT = "free_count";
	
}
