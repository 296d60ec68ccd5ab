/*
 * Although it is named as a dialog, this is an activity built on BaseActivity. initWidget sets the
 * layout and at once posts the sign-in, showing a waiting text in days_sign first.
 * OkHttpClientManager delivers the reply on the main thread, so the callbacks can set the text
 * directly. On success, the amount gained and the number of entries in this month's sign list are
 * shown and the day is stored under "date" in "SignRecord". Otherwise the server's message is
 * shown.
 */
package com.jalvilin.ui.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.BaseActivity;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日签到：提交今天的签到，显示获得的流量和本月签到的天数，并记下签到的日期（CommonUtil.signToday）
 */
public class DialogSign extends BaseActivity {

	private ImageView close;
	private TextView daySign;

	@Override
	public void initWidget() {
		setContentView(R.layout.dialog_sign);
		close = (ImageView) findViewById(R.id.sign_close);
		daySign = (TextView) findViewById(R.id.days_sign);
		close.setOnClickListener(this);
		sign();
	}

	private void sign() {
		daySign.setText("正在签到...");
		OkHttpClientManager.postAsyn("http://m.service.example/1.b.1/welfares/sign", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				daySign.setText("签到失败，请检查网络");
			}

			@Override
			public void onResponse(String response, int code) {
				try {
					JSONObject json = new JSONObject(response);
					// A code of 1 only means an HTTP 2xx status. If the JSON then lacks data,
					// giveCount or signs, a JSONException is printed and the waiting text stays on
					// screen.
					if (code == 1) {
						JSONObject data = json.getJSONObject("data");
						daySign.setText("签到成功，获得 " + data.getInt("giveCount") + "M 流量\n本月已签到 "
								+ data.getJSONArray("signs").length() + " 天");
						Date date = new Date();
						// getYear counts from 1900 and getMonth from 0, and the three values are
						// joined without separators, so 124, 2 and 5 give "12425".
						SavePreferences.save("date", date.getYear() + "" + date.getMonth() + "" + date.getDate(), "SignRecord");
					} else {
						daySign.setText(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.sign_close:
			// Closing simply finishes the activity. A request still in flight will still set the
			// text view when it answers.
			finish();
			break;
		}
	}
}
