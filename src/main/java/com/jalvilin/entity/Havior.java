/*
 * Plain record of one user action, filled through the six-argument constructor in field order. Its
 * simple name matches the enum in com.jalvilin.constant, so code that uses both must qualify one
 * of them.
 */
package com.jalvilin.entity;

/**
 * 一条用户行为记录
 */
public class Havior {
	public String tabId;
	public String haviorId;
	public int adId;
	public String at;
	public String where;
	public String position;

	public Havior() {
	}

	public Havior(String tabId, String haviorId, int adId, String at, String where, String position) {
		this.tabId = tabId;
		this.haviorId = haviorId;
		this.adId = adId;
		this.at = at;
		this.where = where;
		this.position = position;
	}
}
