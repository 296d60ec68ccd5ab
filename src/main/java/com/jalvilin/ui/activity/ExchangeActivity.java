/*
 * Converts the remaining flow to the bound phone's operator. The phone is read from the UserInfo
 * preferences and shown through MobileUtil.dealPhone, with its operator name and the current
 * Data.flowRemainder. Submitting rejects zero, negative, non-numeric or too-large amounts with a
 * toast, and otherwise posts the phone and count while a loading dialog shows. A success updates
 * both Data fields from the server's numbers; any other reply shows the server's message.
 */
package com.jalvilin.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.MobileUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把可兑的免费流量兑换成绑定手机号所属运营商的流量
 */
public class ExchangeActivity extends BaseActivity {
	/**
	 * Indexed by MobileUtil.execute's result, so that result must be 0 to 3, with 0 as the unknown
	 * case.
	 */
	private static final String[] OPERATORS = { "未知运营商", "中国移动", "中国联通", "中国电信" };
	private TextView remainder;
	private EditText count;
	private DialogLoading loading;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_exchange);
		loading = new DialogLoading(this);
		String phone = SavePreferences.getString("phone", "UserInfo");
		((TextView) findViewById(R.id.exchange_phone)).setText("手机号码：" + MobileUtil.dealPhone(phone));
		((TextView) findViewById(R.id.exchange_operator)).setText("运营商：" + OPERATORS[MobileUtil.execute(phone)]);
		remainder = (TextView) findViewById(R.id.exchange_remainder);
		count = (EditText) findViewById(R.id.exchange_count);
		findViewById(R.id.exchange_back).setOnClickListener(this);
		findViewById(R.id.exchange_submit).setOnClickListener(this);
		showRemainder();
	}

	private void showRemainder() {
		remainder.setText("可兑流量：" + Data.flowRemainder + "M");
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_back:
			finish();
			break;
		case R.id.exchange_submit:
			int number = 0;
			try {
				number = Integer.parseInt(count.getText().toString().trim());
			} catch (NumberFormatException e) {
				// Blank or non-numeric input becomes 0 and takes the prompt branch; "12.5" also
				// fails parseInt and is treated the same way.
				number = 0;
			}
			if (number <= 0) {
				Toast.makeText(this, "请输入要兑换的流量", Toast.LENGTH_SHORT).show();
			} else if (number > Data.flowRemainder) {
				Toast.makeText(this, "可兑流量不足", Toast.LENGTH_SHORT).show();
			} else {
				exchange(number);
			}
			break;
		default:
			break;
		}
	}

	private void exchange(int number) {
		loading.show();
		OkHttpClientManager.postAsyn("http://api.example/1.b.1/traffic/exchange",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						loading.dismiss();
						Toast.makeText(ExchangeActivity.this, "兑换失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int status) {
						// Dismissed before parsing, so the dialog closes even when the JSON is
						// malformed.
						loading.dismiss();
						try {
							JSONObject result = new JSONObject(response);
							if (status == 1 && result.getInt("code") == 200) {
								JSONObject data = result.getJSONObject("data");
								Data.exchangeFlow = data.getDouble("exchangeCount");
								// Takes the server's remaining balance rather than subtracting
								// locally, so the shown value follows the server.
								Data.flowRemainder = data.getDouble("remainder");
								showRemainder();
								count.setText("");
								Toast.makeText(ExchangeActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ExchangeActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new OkHttpClientManager.Param("phone", SavePreferences.getString("phone", "UserInfo")),
				new OkHttpClientManager.Param("count", String.valueOf(number)));
	}
}
