/*
 * Builds the access-token request address on every call. It appends the phone number saved under
 * UserInfo and SystemUtil.getMIEI() as the two query values.
 */
package com.jaldera.ellipsis.constant;

import android.content.Context;

import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.util.SystemUtil;

/**
 * 服务器地址
 */
public class ConstantHttpUrl {

	/**
	 * 获取 accesstoken：用注册登录时保存的手机号和本机标识
	 */
	public static String tokenData(Context context) {
		return "http://m.service.example/1.b.1/accesstoken?phone="
				+ SavePreferences.getString("phone", "UserInfo") + "&uniqueCode=" + SystemUtil.getMIEI();
	}
}
