/*
 * Getter and setter bean for one customized app. flowNum is a long, so a large traffic total does
 * not overflow, while useTimes stays an int count.
 */
package com.jalvilin.entity;

/**
 * 用户定制的应用（tb_user_defined）：应用名、包名、使用次数、流量和日期
 */
public class UserDefinedSoftware {
	public String appName;
	public String packName;
	public int useTimes;
	public long flowNum;
	/**
	 * Kept as plain text; no parsing or validation happens here.
	 */
	public String date;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public int getUseTimes() {
		return useTimes;
	}

	public void setUseTimes(int useTimes) {
		this.useTimes = useTimes;
	}

	public long getFlowNum() {
		return flowNum;
	}

	public void setFlowNum(long flowNum) {
		this.flowNum = flowNum;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
