/*
 * Bean with a setter but no getter for each field, so readers use the public fields directly.
 */
package com.jalvilin.entity;

/**
 * tb_trafficGet 的一行：按类型记录某个应用获得的流量
 */
public class TrafficGet {
	public int type;
	public String packName;
	public int quantity;
	public String time;

	public void setType(int type) {
		this.type = type;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
