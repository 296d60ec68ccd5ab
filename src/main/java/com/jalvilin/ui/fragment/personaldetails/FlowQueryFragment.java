/*
 * Shows two pie charts of mobile data. The left one is drawn in onResume from the Data totals. The
 * right one starts as a placeholder in initData and is replaced when a carrier's reply SMS is
 * parsed. Tapping the query button picks a service number and keyword from MobileUtil.CardType,
 * sends the SMS and registers an SMS_RECEIVED receiver; its listener parses the reply, fills the
 * right chart and unregisters itself. The exchange button opens RegisterActivity or
 * ExchangeActivity, in some cases after first fetching the bound phone number over HTTP.
 */
package com.jalvilin.ui.fragment.personaldetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.receiver.SMSBroadcastReceiver;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.ExchangeActivity;
import com.jalvilin.ui.activity.RegisterActivity;
import com.jalvilin.ui.fragment.BaseFragment;
import com.jalvilin.ui.view.PieChartView;
import com.jalvilin.ui.widget.dialog.DialogBind;
import com.jalvilin.ui.widget.dialog.DialogLoading;
import com.jalvilin.util.MobileUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量查询Fragment
 */
public class FlowQueryFragment extends BaseFragment {

    private View mView;

    private Button exchange;

    private PieChartView pieChartView;
    private PieChartView flowCharView;

    private Button inquery;
    private SMSBroadcastReceiver broadcastReceiver;

    /**
     * True only from registration in the query click until the receiver is removed;
     * unregisterReceiver checks it because unregistering a receiver that is not registered makes
     * Context.unregisterReceiver throw IllegalArgumentException.
     */
    private boolean SmsBroaderState = false;
    /**
     * 0 until an SMS reply has been parsed into the right chart, then 1. Each new query resets it
     * to 0, and initData redraws the placeholder only while it is 0.
     */
    private int state;
    /**
     * Shown while waiting for the HTTP reply or the carrier SMS; dismissed by the response, an
     * error, an unrecognised card or any received SMS.
     */
    private DialogLoading loading;
    private static final String TAG = "FlowQueryFragment";

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.flow_query_fragment, container, false);
        return mView;
    }

    @Override
    public void initWidget() {

        loading = new DialogLoading(getActivity());

        exchange = (Button) mView.findViewById(R.id.flow_query_exchange);
        pieChartView = (PieChartView) mView.findViewById(R.id.pie_chart_left);
        flowCharView = (PieChartView) mView.findViewById(R.id.pie_chart_right);
        inquery = (Button) mView.findViewById(R.id.flow_query);

        inquery.setOnClickListener(this);
        exchange.setOnClickListener(this);

    }

    @Override
    public void initData() {

        // Weights 1 and 0 make the first slice fill the whole circle while both labels read 0.0,
        // so an empty chart still draws.
        if (state == 0) {
            List<PieChartView.PieceDataHolder> localPieceDataHolders = new ArrayList<PieChartView.PieceDataHolder>();
            localPieceDataHolders.add(new PieChartView.PieceDataHolder(1, 0xFFf4af1c, "0.0"));
            localPieceDataHolders.add(new PieChartView.PieceDataHolder(0, 0xFFe71a17, "0.0"));

            flowCharView.setData(localPieceDataHolders);


        /*饼图半径*/
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            float px = dm.density;
            // The radius scales with screen density at 30 per density unit, e.g. density 2 gives a
            // radius of 60 pixels.
            flowCharView.setPieChartCircleRadius((int) px * 30);
        }
    }


    @Override
    public void onNetChange() {

    }

    @SuppressLint("HandlerLeak")
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.flow_query_exchange:
                // Users who are not logged in are sent to RegisterActivity with entry 0 instead of
                // the exchange flow.
                if (!SystemUtil.LoginState()) {
                    Toast.makeText(getActivity(), "您还未登录，请先注册登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("entry", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {

                    // A stored providerId of 0 opens ExchangeActivity directly. Any other value
                    // first asks the server for the phone number tied to providerId and
                    // validatedId, and opens ExchangeActivity only once that number is saved.
                    int providerId = SavePreferences.getInt("providerId", "UserInfo");
                    if (providerId == 0) {

                        Intent intent = new Intent(getActivity(), ExchangeActivity.class);
                        startActivity(intent);
                    } else {

                        loading.show();
                        final String validatedId = SavePreferences.getString("validatedId", "UserInfo");
                        String path = new StringBuilder()
                                .append("https://service.example/" + "1.b.1/user/phone?")
                                .append("providerId=" + providerId + "&")
                                .append("validatedId=" + validatedId)
                                .toString();
                        // Both callbacks return early when the fragment is no longer attached,
                        // because getActivity would then return null and the dialog and Toast
                        // calls would fail.
                        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                                if (!isAdded()) return;
                                loading.dismiss();
                                Toast.makeText(getActivity(), "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String result, int statusCode) {
                                if (!isAdded()) return;
                                loading.dismiss();
                                // statusCode 1 counts as success. The body's data field is itself
                                // a JSON string holding phone, which is stored under UserInfo
                                // before ExchangeActivity starts. A JSON error only logs, so the
                                // user stays here. Any other status asks the user to bind a number
                                // through DialogBind.
                                if (statusCode == 1) {
                                    JSONObject jsonObject1 = null;
                                    String phoneNumber = null;
                                    try {
                                        Log.i(TAG, "result=" + result);
                                        jsonObject1 = new JSONObject(result);
                                        String string = jsonObject1.getString("data");
                                        JSONObject jsonObject2 = new JSONObject(string);
                                        phoneNumber = jsonObject2.getString("phone");
                                        Log.i(TAG, "phone=" + phoneNumber);
                                        SavePreferences.save("phone", phoneNumber, "UserInfo");
                                        Intent intent = new Intent(getActivity(), ExchangeActivity.class);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    DialogBind dialog = new DialogBind(getActivity());
                                    dialog.setTitle("绑定手机号码");
                                    dialog.show();
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.flow_query:
                loading.show();
                state = 0;
                // Card types 1, 2 and 3 each map to their own service number and query keyword.
                // The reply listener later tells them apart by the sender number.
                int type = MobileUtil.CardType(getActivity());
                Log.i(TAG, "type=" + type);
                if (type == 1) {
                    doSendSMSTo("10086", "cxll");

                } else if (type == 2) {
                    doSendSMSTo("10010", "CXLL");
                } else if (type == 3) {
                    doSendSMSTo("10001", "108");
                } else {
                    loading.dismiss();
                    Toast.makeText(getActivity(), "未识别到手机卡运营商，无法查询流量", Toast.LENGTH_SHORT).show();
                    // Leaves the switch before the receiver is registered, so no listener waits
                    // for a reply that was never requested.
                    break;
                }


                // Removes any receiver left from an earlier tap first, so repeated taps keep at
                // most one listener. The flag is set to true after that call, which clears it, and
                // before registering, so later unregister calls take effect.
                unregisterReceiver();
                SmsBroaderState = true;
                registerReceiver();
                break;
            default:
                break;
        }
    }

    /**
     * Passes no sent or delivery PendingIntents, so this method cannot tell whether sending
     * failed; the short keywords used here fit in a single part.
     */
    public void doSendSMSTo(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        //拆分短信内容，另长信息会被拆分发送
        ArrayList<String> divideMessages = smsManager.divideMessage(message); // 因为一条短信有字数限制，因此要将长短信拆分
        for (String text : divideMessages) {
            smsManager.sendTextMessage(phoneNumber, null, text, null, null);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Each reply is parsed according to its sender number. When parsing succeeds, the right
        // chart gets two slices and state becomes 1; otherwise the chart keeps its previous data.
        broadcastReceiver = new SMSBroadcastReceiver(new SMSBroadcastReceiver.MessageListener() {

            @Override
            public void onReceived(String message, String phoneNumber) {

                Log.i(TAG, "短信内容为：" + message);
                loading.dismiss();

                if (phoneNumber.equals("10086")) {
                    // Requires the first marker exactly once with text after it; split drops
                    // trailing empty strings, so a marker at the very end yields length 1. The
                    // second marker must appear at least once. Each number is read from the text
                    // right after its marker.
                    if (message.split("流量已用").length == 2 && message.split("可用").length > 1) {
                        String s = message.split("流量已用")[1];
                        String s1 = message.split("可用")[1];
                        String sString = "";
                        String s1String = "";
                        // Collects the leading run of '0'–'9' (48–57) and '.' (46) characters and
                        // stops at the first other one. For example, "12.5MB…" yields "12.5". Text
                        // that starts with a space or a unit yields an empty string, and then the
                        // chart is not updated.
                        for (int i = 0; i < s.length(); i++) {
                            if ((s.charAt(i) >= 48 && s.charAt(i) <= 57) ||
                                    s.charAt(i) == 46) {
                                sString += s.charAt(i);
                            } else {
                                break;
                            }

                        }

                        for (int i = 0; i < s1.length(); i++) {
                            if ((s1.charAt(i) >= 48 && s1.charAt(i) <= 57) ||
                                    s1.charAt(i) == 46) {
                                s1String += s1.charAt(i);
                            } else {
                                break;
                            }

                        }

                        if (sString.length() > 0 && s1String.length() > 0) {

                            List<PieChartView.PieceDataHolder> localPieceDataHolders = new ArrayList<PieChartView.PieceDataHolder>();
                            // Float.valueOf throws NumberFormatException for strings such as
                            // "1.2.3", which pass the digit scan. The label is the float's string
                            // form, so "300" is shown as "300.0".
                            localPieceDataHolders.add(new PieChartView.PieceDataHolder(Float.valueOf(sString), 0xFFf4af1c, "" + Float.valueOf(sString)));
                            localPieceDataHolders.add(new PieChartView.PieceDataHolder(Float.valueOf(s1String), 0xFFe71a17, "" + Float.valueOf(s1String)));
                            flowCharView.setData(localPieceDataHolders);
                            state = 1;

                        }

                    }

                } else if (phoneNumber.equals("10001")) {

                    // Here the first marker gives the total and the second gives the used amount.
                    // The slices are used and total minus used; for example, total 1024 and used
                    // 300 give slices 300.0 and 724.0.
                    if (message.split("总上网流量为").length == 2 && message.split("当前已使用").length > 1) {

                        String s = message.split("总上网流量为")[1];
                        String use = message.split("当前已使用")[1];
                        String s1String = "";
                        String s2String = "";
                        for (int i = 0; i < s.length(); i++) {
                            if ((s.charAt(i) >= 48 && s.charAt(i) <= 57) ||
                                    s.charAt(i) == 46) {
                                s1String += s.charAt(i);
                            } else {
                                break;
                            }

                        }

                        for (int i = 0; i < use.length(); i++) {
                            if ((use.charAt(i) >= 48 && use.charAt(i) <= 57) ||
                                    use.charAt(i) == 46) {
                                s2String += use.charAt(i);
                            } else {
                                break;
                            }

                        }


                        if (s1String.length() > 0 && s2String.length() > 0) {

                            List<PieChartView.PieceDataHolder> localPieceDataHolders = new ArrayList<PieChartView.PieceDataHolder>();
                            localPieceDataHolders.add(new PieChartView.PieceDataHolder(Float.valueOf(s2String), 0xFFf4af1c, "" + Float.valueOf(s2String)));

                            localPieceDataHolders.add(new PieChartView.PieceDataHolder(Float.valueOf(s1String) - Float.valueOf(s2String), 0xFFe71a17, "" + (Float.valueOf(s1String) - Float.valueOf(s2String))));

                            flowCharView.setData(localPieceDataHolders);

                            state = 1;
                        }
                    }

                } else if (phoneNumber.equals("10010")) {

                    // Both numbers come from the text after this one marker. The first run of
                    // digits becomes the first slice and the next run becomes the second.
                    if (message.split("省内流量已用").length > 1) {
                        String s = message.split("省内流量已用")[1];
                        String sString = "";

                        String s1String = "";
                        int flag = 0;
                        // Trace for "123.4MB，剩余56MB": "123.4" is collected while flag is 0. At
                        // 'M', flag becomes 1. Non-digits are then skipped until "56" is
                        // collected, and the next 'M' sets flag to 2 and ends the loop.
                        for (int i = 0; i < s.length(); i++) {
                            if ((s.charAt(i) >= 48 && s.charAt(i) <= 57) ||
                                    s.charAt(i) == 46) {

                                if (flag == 0) {
                                    sString += s.charAt(i);

                                } else if (flag == 1) {
                                    s1String += s.charAt(i);
                                }


                            } else {
                                // A non-digit advances flag only after its group has at least one
                                // character, so units and punctuation between the two numbers are
                                // skipped. A single non-digit character between them also works.
                                if (flag == 0 && sString.length() > 0) {

                                    Log.i(TAG, sString);
                                    flag++;
                                } else if (flag == 1 && s1String.length() > 0) {

                                    Log.i(TAG, s1String);
                                    flag++;
                                    break;
                                }
                            }
                        }


                        if (sString.length() > 0 && s1String.length() > 0) {

                            List<PieChartView.PieceDataHolder> localPieceDataHolders = new ArrayList<PieChartView.PieceDataHolder>();
                            localPieceDataHolders.add(new PieChartView.PieceDataHolder(Float.valueOf(sString), 0xFFf4af1c, "" + Float.valueOf(sString)));
                            localPieceDataHolders.add(new PieChartView.PieceDataHolder(Float.valueOf(s1String), 0xFFe71a17, "" + Float.valueOf(s1String)));
                            flowCharView.setData(localPieceDataHolders);

                            state = 1;
                        }

                    }

                }

                // Any received SMS ends the query, even one from an unrelated sender or one that
                // failed to parse. The receiver is removed either way, so a later reply needs a
                // new tap.
                unregisterReceiver();
                SmsBroaderState = false;
            }

        });
        getActivity().registerReceiver(broadcastReceiver, filter);
    }


    private void unregisterReceiver() {
        Log.i(TAG, "解除注册");
        if (broadcastReceiver != null && SmsBroaderState) {
            getActivity().unregisterReceiver(broadcastReceiver);
            SmsBroaderState = false;
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        List<PieChartView.PieceDataHolder> localPieceDataHolders = new ArrayList<PieChartView.PieceDataHolder>();
        // When both totals are zero, weights 1 and 0 keep a full circle drawn while the labels
        // still show 0. Otherwise the slices are sized by the totals and labelled with their
        // values truncated by the int cast, e.g. 12.7 shows as 12.
        if (Data.flowRemainder == 0 && Data.exchangeFlow == 0) {
            localPieceDataHolders.add(new PieChartView.PieceDataHolder(1, 0xFFe71a17, "" + (int) Data.flowRemainder));
            localPieceDataHolders.add(new PieChartView.PieceDataHolder(0, 0xFFf4af1c, "" + (int) Data.exchangeFlow));

        } else {
            localPieceDataHolders.add(new PieChartView.PieceDataHolder((float) Data.flowRemainder, 0xFFe71a17, "" + (int) Data.flowRemainder));
            localPieceDataHolders.add(new PieChartView.PieceDataHolder((float) Data.exchangeFlow, 0xFFf4af1c, "" + (int) Data.exchangeFlow));
        }
        pieChartView.setData(localPieceDataHolders);

        /*饼图半径*/
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float px = dm.density;
        pieChartView.setPieChartCircleRadius((int) px * 30);

        super.onResume();
    }


    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Removes a receiver that is still waiting for a reply, so it is not left registered after
        // the fragment is destroyed.
        if (SmsBroaderState) {
            unregisterReceiver();

        }

    }

}
