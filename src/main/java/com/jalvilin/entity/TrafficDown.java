/*
 * Mutable row holder: the string fields come in through setters, while the int flags, openTime and
 * times are public fields written directly.
 */
package com.jalvilin.entity;

/**
 * 下载送流量的记录（tb_traffic_down 的一行）：安装、打开、激活的标记（0 或 1）和打开时间
 */
public class TrafficDown {
	public String packname;
	public String adid;
	public String give;
	public String free;
	public int install;
	public int open;
	public String openTime;
	public int activate;
	public int times;

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setGive(String give) {
		this.give = give;
	}

	public void setFree(String free) {
		this.free = free;
	}
}
