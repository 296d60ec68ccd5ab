/*
 * Places in the UI where a user action happens; each constant holds a distinct string id, "1"
 * through "16" in declaration order, which getId returns.
 */
package com.jalvilin.constant;

/**
 * 用户行为发生的位置
 */
public enum Tab {
	HOME("1"), HOME_NEWS("2"), HOME_APPS_HOT("3"), HOME_APPS_POP("4"), HOME_APPS_RECENT("5"),
	HOME_HEAD_TASK_ACTIVE("6"), HOME_HEAD_TASK_GAME("7"), HOME_HEAD_TASK_REGIST("8"),
	HOME_HEAD_TASK_TAKE("9"), CAMPAIGN("10"), CAMPAIGN_HISTORY("11"), CAMPAIGN_TAKE("12"),
	MY("13"), MY_BILLBOARD("14"), MY_INVITE("15"), MY_QRCODE("16");

	private final String id;

	Tab(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
