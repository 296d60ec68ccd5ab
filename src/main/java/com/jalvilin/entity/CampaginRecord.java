/*
 * Gson maps the reply's data array onto CampaginItem objects by field name, so each public field
 * name must match its JSON key exactly.
 */
package com.jalvilin.entity;

import java.util.List;

/**
 * GSON请求子类：用户领取过的活动（record/take），每条也可以是一个活动的详情（campaigns/join 的 data）
 */
public class CampaginRecord {

	/**
	 * Stays null when the reply has no data key, because Gson leaves absent fields unset.
	 */
	public List<CampaginItem> data;

	public static class CampaginItem {
		public int adId;
		public String campaignName;
		public String campaignDescription;
		public String clickUrl;
		public String shareUrl;
		public String iconFile;
		public String imageFile;
		/** 1 活动已结束，0 进行中 */
		public int finish;
		/** 赠送的流量（M） */
		public int giveCount;
		/** 领取结果 */
		public String result;
		/** 1 已到账，0 未到账 */
		public int state;
		/** 领取时间 yyyy-MM-dd HH:mm:ss */
		public String modifyAt;
	}
}
