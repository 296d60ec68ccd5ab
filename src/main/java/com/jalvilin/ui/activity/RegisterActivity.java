/*
 * Registers or logs in from one form. Both buttons call submit with different paths. submit checks
 * the phone number and password locally and posts them. On success it stores the returned account
 * fields and marks the user logged in, then onLogin decides where to go. A failure reply shows the
 * server's message and a network error shows a generic one. The loading dialog appears only after
 * the local checks pass, and both callbacks dismiss it first.
 */
package com.jalvilin.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldera.ellipsis.constant.ConstantData;
import com.jalvilin.R;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册/登录：用手机号码和密码注册新账号或登录已有账号，成功后把用户信息保存到 "UserInfo"。
 * entry 为 1 时从欢迎页进入，完成后进入主界面；为 0 时回到进入前的界面
 */
public class RegisterActivity extends BaseActivity {

	private ImageView back;
	private EditText phone, password;
	private Button register, login;
	private DialogLoading loading;
	/**
	 * Read from the intent extra, defaulting to 0 when absent; it is protected, so an overriding
	 * onLogin can read it.
	 */
	protected int entry;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_register);
		entry = getIntent().getIntExtra("entry", 0);
		loading = new DialogLoading(this);
		back = (ImageView) findViewById(R.id.register_back);
		phone = (EditText) findViewById(R.id.register_phone);
		password = (EditText) findViewById(R.id.register_password);
		register = (Button) findViewById(R.id.register_submit);
		login = (Button) findViewById(R.id.register_login);

		back.setOnClickListener(this);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_submit:
			submit("http://m.service.example/1.b.1/user/register");
			break;
		case R.id.register_login:
			submit("http://m.service.example/1.b.1/user/login");
			break;
		}
	}

	private void submit(String path) {
		String phoneNumber = phone.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		// After trimming, exactly 11 digits beginning with 1 pass; 10 digits, or 11 beginning with
		// 2, are rejected.
		if (!phoneNumber.matches("^1[0-9]{10}$")) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Length is counted after trim, so spaces at either end neither count toward the six
		// characters nor get sent.
		if (pwd.length() < 6) {
			Toast.makeText(this, "密码至少为6位", Toast.LENGTH_SHORT).show();
			return;
		}
		loading.show();
		OkHttpClientManager.postAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				loading.dismiss();
				Toast.makeText(RegisterActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response, int code) {
				loading.dismiss();
				try {
					JSONObject json = new JSONObject(response);
					// The reply is parsed before the code check so the error branch can read its
					// message; JSON that cannot be parsed is only logged, and the form stays open.
					if (code == 1) {
						JSONObject data = json.getJSONObject("data");
						// All four fields must be present in data; a missing one throws
						// JSONException, which skips the login state and onLogin but keeps any
						// values already saved.
						SavePreferences.save("accesstoken", data.getString("accesstoken"), "UserInfo");
						SavePreferences.save("phone", data.getString("phone"), "UserInfo");
						SavePreferences.save("providerId", data.getInt("providerId"), "UserInfo");
						SavePreferences.save("validatedId", data.getString("validatedId"), "UserInfo");
						// 旧版界面读的登录状态（手机号登录），退出登录时 DialogExit 清除
						ConstantData.LoginState = 1;
						ConstantData.Logintype = 0;
						Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						onLogin();
					} else {
						Toast.makeText(RegisterActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new OkHttpClientManager.Param("phone", phoneNumber), new OkHttpClientManager.Param("password", pwd));
	}

	/**
	 * 登录成功：从欢迎页进入时打开主界面，否则回到进入前的界面
	 */
	protected void onLogin() {
		// entry 1 opens MainActivity before finishing; any other value just finishes.
		if (entry == 1) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
