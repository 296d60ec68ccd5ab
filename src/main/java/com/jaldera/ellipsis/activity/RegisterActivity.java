package com.jaldera.ellipsis.activity;

import android.content.Intent;

import com.jaldera.ellipsis.constant.ConstantData;

/**
 * 旧版的注册界面：与 com.jalvilin.ui.activity.RegisterActivity 相同，登录后记下旧版的登录状态（手机号登录），
 * 从欢迎页进入时打开旧版的主界面
 */
public class RegisterActivity extends com.jalvilin.ui.activity.RegisterActivity {

	@Override
	protected void onLogin() {
		ConstantData.LoginState = 1;
		ConstantData.Logintype = 0;
		if (entry == 1) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
