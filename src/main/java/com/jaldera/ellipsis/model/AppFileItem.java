/*
 * Response model: a code plus data for one ad's app file with its traffic amounts as doubles.
 */
package com.jaldera.ellipsis.model;

/**
 * 
 * GSON请求子类
 */
public class AppFileItem {
	public String code;
	public item data;
	
	public class item{
		public int adId;
		public String appFile;
		
		/**
		 * 流量总量
		 */
		public double freeCount;
		
		/**
		 * 流量赠送
		 */
		public double giveCount;
	}
}
