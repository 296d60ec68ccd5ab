/*
 * Bean for one time slot's byte total; quantity is a long, so totals above 2,147,483,647 bytes do
 * not overflow.
 */
package com.jalvilin.entity;

/**
 * tb_trafficInfo 的一行：某个时间段累计的流量（字节）
 */
public class TrafficInfo {
	public String time;
	public long quantity;

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
