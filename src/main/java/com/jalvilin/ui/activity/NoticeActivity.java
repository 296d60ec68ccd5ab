/*
 * Shows a notice board with sign-in, welfare and improve rows plus a back button. Each resume
 * hides the sign-in row when CommonUtil.signToday reports true and, for a logged-in user, asks the
 * server for the welfare task state and hides the welfare row if it is active. Clicks open
 * registration, the sign-in dialog or the welfare dialog.
 */
package com.jalvilin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.jalvilin.R;
import com.jalvilin.ui.widget.dialog.DialogSign;
import com.jalvilin.ui.widget.dialog.DialogWelfare;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;

/**
 *公告板
 */
public class NoticeActivity extends BaseActivity {

	private ImageView back;
	private RelativeLayout sign, welfare, improve;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_notice);
		back = (ImageView) findViewById(R.id.back);
		sign = (RelativeLayout) findViewById(R.id.sign);
		welfare = (RelativeLayout) findViewById(R.id.welfare);
		improve = (RelativeLayout) findViewById(R.id.improve);

		back.setOnClickListener(this);
		sign.setOnClickListener(this);
		welfare.setOnClickListener(this);
		improve.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Rows are only set to GONE here and never back to VISIBLE, so a hidden row stays hidden
		// for the life of this activity.
		if (CommonUtil.signToday()) {
			sign.setVisibility(View.GONE);
		}
		if (SystemUtil.LoginState()) {
			Welfare();
		}
		super.onResume();
	}

	public void Welfare() {
		String path = "https://m.service.example/1.b.1/welfares/task";
		OkHttpClientManager.getAsyn(path,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// 失败返回的错误信息
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response, int code) {
						// 解析返回的数据
						if (code == 1) {
							Log.i("Welfare", response);
							// Only code 1 is parsed; data is itself a JSON string, parsed a second
							// time to read isActive. A missing key or bad JSON is printed and
							// leaves the row as it is.
							try {
								String data=JSONObjectInstrumentation.init(response).getString("data");
								if(JSONObjectInstrumentation.init(data).getBoolean("isActive")){
									welfare.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sign:
			// Without a login, a toast and RegisterActivity with entry 0 take the place of the
			// sign-in dialog; the welfare row below opens its dialog regardless of login.
			if (!SystemUtil.LoginState()) {
				Toast.makeText(getApplicationContext(), "您还没有登录，请先注册/登录",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getApplicationContext(),
						RegisterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						DialogSign.class);
				startActivity(intent);
			}
			break;
		case R.id.welfare:
			Intent welfareIntent=new Intent(getApplicationContext(), DialogWelfare.class);
			startActivity(welfareIntent);

			break;
		case R.id.improve:
			break;

		}

	}

}
