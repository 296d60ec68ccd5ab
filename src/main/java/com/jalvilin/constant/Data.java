/*
 * Holds app-wide mutable state in public static fields: operator number prefixes, flow amounts in
 * megabytes, the byte count taken before a news page opens, the last known location and a shared
 * WifiOperateDb handle. Nothing synchronizes these fields, so readers see whatever the last writer
 * stored.
 */
package com.jalvilin.constant;

import com.jalvilin.storage.db.WifiOperateDb;

import java.util.Arrays;
import java.util.List;

/**
 * 全局数据
 */
public class Data {

	/** 号段：移动、联通、电信 */
	public static final List<String> cmcc = Arrays.asList("134", "135", "136", "137", "138", "139",
			"147", "150", "151", "152", "157", "158", "159", "178", "182", "183", "184", "187", "188",
			"1703", "1705", "1706");
	/**
	 * Four-digit entries split the 170 block among the three lists, so a number starting 1704
	 * belongs here while one starting 1703 is in cmcc.
	 */
	public static final List<String> cucc = Arrays.asList("130", "131", "132", "145", "155", "156",
			"166", "175", "176", "185", "186", "1704", "1707", "1708", "1709");
	public static final List<String> ctc = Arrays.asList("133", "149", "153", "173", "177", "180",
			"181", "189", "199", "1700", "1701", "1702");

	/** 流量（M） */
	public static double createFreeCount;
	public static double createGiveCount;
	public static double batteryCount;
	public static double flowRemainder;
	public static double exchangeFlow;
	public static double totalFreeCount;

	/** 打开新闻前的流量（字节） */
	public static long flowBegin;

	/** 位置 */
	public static String province = "";
	public static String city = "";
	public static double latitude;
	public static double lontitude;

	public static WifiOperateDb mOperateWifiDate;
}
