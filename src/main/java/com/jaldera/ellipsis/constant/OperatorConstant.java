/*
 * Static operator details shared across the app; they are null or 0 until set.
 */
package com.jaldera.ellipsis.constant;

/**
 * 运营商：类型（1 移动，2 联通，3 电信），流量查询短信的号码和内容
 */
public class OperatorConstant {
	public static int type;
	public static String Operatorphone;
	public static String message;
}
