/*
 * Adds four static fields to those of Data. Each starts at 0 or false until other code assigns it.
 */
package com.jaldera.ellipsis.constant;

import com.jalvilin.constant.Data;

/**
 * 旧版的全局数据：流量等字段与 Data 相同，这里加上旧版的登录状态
 */
public class ConstantData extends Data {

	/** 1 已登录 */
	public static int LoginState;
	/** 1 微信登录 */
	public static int Logintype;
	public static int SCREEN_WIDTH;
	public static boolean PersonalFragment;
}
