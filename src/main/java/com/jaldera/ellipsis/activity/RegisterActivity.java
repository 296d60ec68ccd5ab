/*
 * Ends the login step: with entry 1 it first opens this package's MainActivity, and it always
 * closes itself.
 */
package com.jaldera.ellipsis.activity;

import android.content.Intent;

/**
 * 旧版的注册界面：与 com.jalvilin.ui.activity.RegisterActivity 相同，从欢迎页进入时打开旧版的主界面
 */
public class RegisterActivity extends com.jalvilin.ui.activity.RegisterActivity {

	@Override
	protected void onLogin() {
		if (entry == 1) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
