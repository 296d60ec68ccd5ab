/*
 * User action kinds, each carrying a fixed string id that getId returns.
 */
package com.jalvilin.constant;

/**
 * 用户行为
 */
public enum Havior {
	CLICK("1"), MORE("2");

	private final String id;

	Havior(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
