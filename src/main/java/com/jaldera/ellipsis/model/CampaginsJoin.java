/*
 * Model of a joined campaign: image, ad id, start and end text, and user count.
 */
package com.jaldera.ellipsis.model;

public class CampaginsJoin {
	/**
	 * 活动的图片文件
	 */
	public String ImageFile;

	public int adId;

	public String endAt;

	public String startAt;

	/**
	 * 参加用户的数量
	 */
	public int userCount;

}
