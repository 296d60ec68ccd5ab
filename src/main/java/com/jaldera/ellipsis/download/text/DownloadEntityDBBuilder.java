/*
 * Maps a DownloadEntity to and from a row of the "download" table. deconstruct gives the
 * ContentValues the DAO inserts, and build turns a cursor row back into a new DownloadJob. The
 * column names must match the table, because getColumnIndexOrThrow throws IllegalArgumentException
 * for a missing one.
 */
package com.jaldera.ellipsis.download.text;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Turns a DownloadEntity into the columns of the "download" table and a row back into a job. The
 * "downloaded" column (the status) is written by the DAO itself.
 */
public class DownloadEntityDBBuilder {

	public ContentValues deconstruct(DownloadEntity entity) {
		ContentValues cv = new ContentValues();
		// hashId holds the entity id; the status and srcPath are left for others to write.
		cv.put("hashId", entity.getId());
		cv.put("download_url", entity.getUrl());
		cv.put("display_name", entity.getName());
		cv.put("fileName", entity.getFileName());
		cv.put("file_length", entity.getContentLength());
		cv.put("imagePath", entity.getImagePath());
		cv.put("gameId", entity.getGameId());
		cv.put("account", entity.getAccount());
		cv.put("password", entity.getPassword());
		cv.put("apikey", entity.getApikey());
		cv.put("flow", entity.getFlow());
		cv.put("packName", entity.getPackName());
		return cv;
	}

	/** A job for a stored row, marked as restored at start. */
	public DownloadJob build(Cursor c) {
		DownloadEntity e = new DownloadEntity();
		e.setId(c.getString(c.getColumnIndexOrThrow("hashId")));
		// Read as stored, so a job paused or failed in the last run comes back in that state, and
		// DownloadProvider sorts it by whether the value is 1.
		e.setStatus(c.getInt(c.getColumnIndexOrThrow("downloaded")));
		e.setUrl(c.getString(c.getColumnIndexOrThrow("download_url")));
		e.setName(c.getString(c.getColumnIndexOrThrow("display_name")));
		e.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
		e.setContentLength(c.getLong(c.getColumnIndexOrThrow("file_length")));
		e.setImagePath(c.getString(c.getColumnIndexOrThrow("imagePath")));
		e.setGameId(c.getString(c.getColumnIndexOrThrow("gameId")));
		e.setAccount(c.getString(c.getColumnIndexOrThrow("account")));
		e.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
		e.setApikey(c.getString(c.getColumnIndexOrThrow("apikey")));
		e.setFlow(c.getString(c.getColumnIndexOrThrow("flow")));
		e.setPackName(c.getString(c.getColumnIndexOrThrow("packName")));
		e.setFromStart(true);
		// The path is taken from the current external storage folder rather than from the row.
		String path = DownloadHelper.getDownloadPath();
		e.setSrcPath(DownloadHelper.getAbsolutePath(e, path));
		// The job's constructor measures the file on disk, so bytes saved before the app stopped
		// count as already downloaded.
		return new DownloadJob(e, path, 0);
	}
}
