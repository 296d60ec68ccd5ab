package com.jalvilin.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.observer.SMSContentObserver;
import com.jalvilin.observer.SMSContentObserver.MessageListener;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.view.PieChartView;
import com.jalvilin.ui.view.PieChartView.PieceDataHolder;
import com.jalvilin.ui.widget.dialog.DialogBind;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.MobileUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于发送短信查询流量、展示流量查询结果
 */
public class FlowInqueryActivity extends BaseActivity {
	private TextView flowUnchange, flowChanged, flowUsed, flowRemainder;
	private Button change, inquery;
	private ImageView back;
	private PieChartView pie1, pie2;
	private DialogLoading loading;
	/**
	 * Holds the currently registered observer, or null when none; ObserverSms, unregisterReceiver
	 * and onDestroy share it, so at most one observer is registered at a time.
	 */
	private SMSContentObserver smsContentObserver;
	private static final String TAG = "FlowInqueryActivity";
	@Override
	public void initWidget() {
		// Registers this activity as click listener for the three buttons, whose ids widgetClick
		// switches on.
		setContentView(R.layout.activity_flow_inquery);

		loading = new DialogLoading(this);

		back = (ImageView) findViewById(R.id.back);
		change = (Button) findViewById(R.id.change);
		inquery = (Button) findViewById(R.id.inquery);

		flowUnchange = (TextView) this.findViewById(R.id.flow_unchange);
		flowChanged = (TextView) this.findViewById(R.id.flow_changed);
		flowUsed = (TextView) this.findViewById(R.id.flow_used);
		flowRemainder = (TextView) this.findViewById(R.id.flow_remainder);

		pie1 = (PieChartView) findViewById(R.id.pie1);
		pie2 = (PieChartView) findViewById(R.id.pie2);

		back.setOnClickListener(this);
		change.setOnClickListener(this);
		inquery.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.change:
			// Without login the user is sent to RegisterActivity with entry 0, and the exchange
			// path stops here.
			if (!SystemUtil.LoginState()) {// 判断是否已注册并登陆
				Toast.makeText(getApplicationContext(), "您还未登录，请先注册登录",
						Toast.LENGTH_SHORT).show();
				intent = new Intent(getApplicationContext(),
						RegisterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}
			// A nonzero stored providerId means the phone number is fetched first; the return
			// below keeps the direct ExchangeActivity start from also running while the request is
			// pending.
			if (SavePreferences.getInt("providerId", "UserInfo") != 0) {
				loading.show();
				String url = "https://api.example/1.b.1/user/phone";
				OkHttpClientManager.getAsyn(url,
						new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								e.printStackTrace();
								loading.dismiss();
								Toast.makeText(getApplicationContext(), "网络连接失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(String response, int status) {
								Log.i(TAG, "result=" + response);
								loading.dismiss();
								// Status 1 means the data field is re-parsed as a JSON object, its
								// phone is cached under UserInfo and the exchange screen opens; a
								// malformed body only logs the exception. Any other status opens
								// the bind-phone dialog instead.
								if (status == 1) {
									try {
										JSONObject jsonObject = new JSONObject(
												response);
										JSONObject data = new JSONObject(
												jsonObject.getString("data"));
										String phone = data
												.getString("phone");
										Log.i(TAG, "phone=" + phone);
										SavePreferences
												.save("phone", phone,
														"UserInfo");
										Intent intent;

										intent = new Intent(getApplicationContext(),
												ExchangeActivity.class);
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									DialogBind dialog = new DialogBind(
											FlowInqueryActivity.this);
									dialog.setTitle("绑定手机号码");
									dialog.show();
								}
							}
						});
				return;
			}

			// Reached only when providerId is 0, so no phone lookup is made.
			intent = new Intent(getApplicationContext(),
					ExchangeActivity.class);
			startActivity(intent);
			break;
		case R.id.inquery:
			// The loading dialog is dismissed when an SMS arrives. A card type outside 1 to 3 sends
			// nothing, so the dialog closes at once and no observer is registered.
			loading.show();
			// Each recognized card type sends its own query text to its own service number, and
			// the observer registered below reads the reply.
			int type = MobileUtil.CardType(getApplicationContext());
			Log.i(TAG, "type=" + type);
			if (type == 1) {
				doSendSMSTo("10086", "cxll");
			} else if (type == 2) {
				doSendSMSTo("10010", "CXLL");
			} else if (type == 3) {
				doSendSMSTo("10001", "108");
			} else {
				loading.dismiss();
				Toast.makeText(getApplicationContext(), "未识别到手机卡运营商，无法查询流量",
						Toast.LENGTH_SHORT).show();
				break;
			}
			ObserverSms();
			break;
		default:
			break;
		}

	}

	/**
	 * Splits the text into SMS-sized parts with divideMessage and sends each part separately,
	 * passing no sent or delivery intents.
	 */
	public void doSendSMSTo(String phoneNumber, String message) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> divideContents = smsManager.divideMessage(message);
		for (String text : divideContents) {
			smsManager.sendTextMessage(phoneNumber, null, text, null, null);
		}
	}

	private void ObserverSms() {
		// Removing any earlier observer first keeps a repeated tap from leaving two observers
		// registered.
		unregisterReceiver();
		smsContentObserver = new SMSContentObserver(new Handler(), this);
		// Passing true for descendants lets changes under any SMS sub-URI reach the observer.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContentObserver);

		smsContentObserver
				.setOnReceivedMessageListener(new MessageListener() {

					@Override
					public void OnReceived(String message, String number,
							String time) {
						// Any observed message closes the dialog, even one from an unmatched
						// number; used and reminder then stay empty and pie2 is left as it was.
						loading.dismiss();
						String used = "";
						String reminder = "";
						if (number.equals("10086")) {
							// 你本月流量已用16.0MB（245.5KB），可用71.1MB（988.4KB）。【移动】
							if (message.split("流量已用").length == 2
									&& message.split("可用").length > 1) {
								String strUsed = message.split("流量已用")[1];
								String strReminder = message.split("可用")[1];
								for (int i = 0; i < strUsed.length(); i++) {
									if (strUsed.charAt(i) >= '0'
											&& strUsed.charAt(i) <= '9') {
										used += strUsed.charAt(i);
									} else {
										break;
									}
								}

								for (int i = 0; i < strReminder.length(); i++) {
									if (strReminder.charAt(i) >= '0'
											&& strReminder.charAt(i) <= '9') {
										reminder += strReminder.charAt(i);
									} else {
										break;
									}
								}

								Log.d(TAG, used);
								Log.d(TAG, reminder);
							}
						} else if (number.equals("10001")) {
							// Here the reply gives a total and a used figure, and the remainder is
							// total minus used as a float. For example, total 500 and used 120
							// give the string "380.0".
							if (message.split("总上网流量为").length == 2
									&& message.split("当前已使用").length > 1) {
								String strTotal = message.split("总上网流量为")[1];
								String strUse = message.split("当前已使用")[1];
								String total = "";
								for (int i = 0; i < strTotal.length(); i++) {
									if (strTotal.charAt(i) >= '0'
											&& strTotal.charAt(i) <= '9') {
										total += strTotal.charAt(i);
									} else {
										break;
									}
								}

								for (int i = 0; i < strUse.length(); i++) {
									if (strUse.charAt(i) >= '0'
											&& strUse.charAt(i) <= '9') {
										used += strUse.charAt(i);
									} else {
										break;
									}
								}
								if (total.length() > 0 && used.length() > 0) {
									reminder = Float.valueOf(total) - Float
											.valueOf(used) + "";
								}
							}
						} else if (number.equals("10010")) {
							// 您套餐内剩余流量12MB，省内流量已用：7M、剩余：12MB【联通】
							if (message.split("省内流量已用").length > 1) {
								String strAll = message.split("省内流量已用")[1];
								int index = 0;
								for (int i = 0; i < strAll.length(); i++) {
									if (strAll.charAt(i) >= '0'
											&& strAll.charAt(i) <= '9') {
										if (index == 0) {
											used += strAll.charAt(i);
										} else if (index == 1) {
											reminder += strAll.charAt(i);
										}
									} else {
										if (index == 0 && used.length() > 0) {
											Log.i(TAG, used);
											index++;
										} else if (index == 1
												&& reminder.length() > 0) {
											Log.i(TAG, reminder);
											index++;
											break;
										}
									}
								}
							}
						}
						// pie2 changes only when both numbers were found; the labels show the
						// digit strings with an M suffix, while the slices use their float values.
						if (used.length() > 0 && reminder.length() > 0) {
							List<PieceDataHolder> pieceDataHolders = new ArrayList<PieceDataHolder>();// 数据
							pieceDataHolders.add(new PieceDataHolder(Float
									.valueOf(used), 0xFFF9C8C8, "" + Float.valueOf(used)));// 已用流量
							pieceDataHolders.add(new PieceDataHolder(Float
									.valueOf(reminder), 0xFFE71A17, ""
									+ Float.valueOf(reminder)));// 剩余流量
							flowUsed.setText("已用流量\n" + used + "M");
							flowRemainder.setText("剩余流量\n" + reminder + "M");
							pie2.setData(pieceDataHolders);
						}
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay()
								.getMetrics(dm);
						float density = dm.density;
						// The density is truncated to an integer before multiplying, so density
						// 2.75 gives a radius of 2 × 42 = 84.
						pie2.setPieChartCircleRadius((int) density * 42);
						// The observer is removed after the first message it reports, so each
						// query handles a single reply.
						unregisterReceiver();
					}
				});
	}

	private void unregisterReceiver() {
		if (smsContentObserver != null) {
			getContentResolver().unregisterContentObserver(smsContentObserver);
			smsContentObserver = null;
		}
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		List<PieceDataHolder> pieceDataHolders = new ArrayList<PieceDataHolder>();// 数据
		// When both shared values are zero, the slices get weights 1 and 0 so their total is not
		// zero, and both labels read 0M.
		if (Data.flowRemainder == 0 && Data.exchangeFlow == 0) {
			pieceDataHolders.add(new PieceDataHolder(1, 0xFFFF851E, ""
					+ (int) Data.flowRemainder));// 未兑流量
			pieceDataHolders.add(new PieceDataHolder(0, 0xFFFFC391, ""
					+ (int) Data.exchangeFlow));// 已兑流量
			flowUnchange.setText("剩余流量\n" + " 0" + "M");
			flowChanged.setText("已兑流量\n" + " 0" + "M");
		} else {
			pieceDataHolders.add(new PieceDataHolder((float) Data.flowRemainder,
					0xFFFF851E, "" + (int) Data.flowRemainder));// 未兑流量
			pieceDataHolders.add(new PieceDataHolder((float) Data.exchangeFlow,
					0xFFFFC391, "" + (int) Data.exchangeFlow));// 已兑流量
			// Each value is rounded half-up to two decimals and written back into Data before
			// display, e.g. 3.14159 becomes 3.14; the slice labels above were built earlier from
			// the integer part.
			Data.flowRemainder = (new BigDecimal(Data.flowRemainder).setScale(
					2, BigDecimal.ROUND_HALF_UP)).doubleValue();
			flowUnchange.setText("剩余流量\n" + Data.flowRemainder + "M");
			Data.exchangeFlow = (new BigDecimal(Data.exchangeFlow).setScale(2,
					BigDecimal.ROUND_HALF_UP)).doubleValue();
			flowChanged.setText("已兑流量\n" + Data.exchangeFlow + "M");
		}

		pie1.setData(pieceDataHolders);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		pie1.setPieChartCircleRadius((int) density * 42);
		super.onResume();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the observer if no reply came, so it is not left registered after the activity
		// is destroyed.
		unregisterReceiver();
	}
}
