/*
 * Progress record for one download thread. setDone is the only setter, and the constructor fixes
 * the other fields, but every field is public and can still be written directly.
 */
package com.jalvilin.entity;

/**
 * 多线程下载的一条进度记录：包名、apk下载路径、已完成的字节数、线程号
 */
public class DownInfo {
	public String packName;
	public String path;
	public int done;
	public int thid;

	public DownInfo(String packName, String path, int done, int thid) {
		this.packName = packName;
		this.path = path;
		this.done = done;
		this.thid = thid;
	}

	public String getPackName() {
		return packName;
	}

	public String getPath() {
		return path;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public int getThid() {
		return thid;
	}
}
