/*
 * A dialog-styled activity that shows three welfare task steps and lets a logged-in user claim a
 * reward once all three are complete. Each onResume checks the login state; when logged in,
 * Welfare fetches the task list, stores activeUrl and isActive, fills taskList and passes control
 * to judgeStep, which paints each step's play/finish button pair. Clicks on the step 2 and step 3
 * play buttons go through postWelfareStep and then getAppItem, which opens either a web page or an
 * app detail screen. The loading dialog is shown before that chain starts and dismissed on every
 * exit path. The claim button calls getFlow, which posts to activeUrl.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Havior;
import com.jalvilin.constant.Tab;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.entity.CampaignInfo;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jalvilin.ui.activity.RegisterActivity;
import com.jalvilin.ui.activity.WebViewActivity;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the single onClick method routes every button by its
 * view id.
 */
public class DialogWelfare extends Activity implements View.OnClickListener {
    private ImageView imageClose;
    private Button step1Play, step1Finish, step2Play, step2Finish, step3Play, step3Finish;
    Button welfareGet;
    /**
     * Counts the steps judgeStep has marked done; when it reaches 3 and isActive is false, the
     * claim button switches to its active background.
     */
    int state;
    /**
     * Holds the step buttons in the fixed order play, finish for each step, so step index i maps
     * to entries 2*i and 2*i+1; for example index 1 gives entries 2 and 3, which are step2Play and
     * step2Finish.
     */
    List<Button> buttons;
    /**
     * Filled by Welfare from the server response; judgeStep only acts when it holds exactly 3
     * tasks.
     */
    List<Task> taskList;
    /**
     * Set from the task-list response; getFlow does nothing while it is still null.
     */
    String activeUrl;
    /**
     * True when the server reports the reward as already claimed; it blocks getFlow and keeps the
     * claim button from getting its active background.
     */
    boolean isActive;
    /**
     * Shown by the step 2 and step 3 play clicks and dismissed inside the network callbacks.
     */
    DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_welfare);
        state = 0;
        buttons = new ArrayList<Button>();
        taskList = new ArrayList<>();
        loading = new DialogLoading(this);
        imageClose = (ImageView) findViewById(R.id.close);
        step1Play = (Button) findViewById(R.id.step1_play);
        step1Finish = (Button) findViewById(R.id.step1_finish);
        step2Play = (Button) findViewById(R.id.step2_play);
        step2Finish = (Button) findViewById(R.id.step2_finish);
        step3Play = (Button) findViewById(R.id.step3_play);
        step3Finish = (Button) findViewById(R.id.step3_finish);
        welfareGet = (Button) findViewById(R.id.welfare_get);
        // The order of these adds defines the 2*i and 2*i+1 mapping that judgeStep relies on.
        buttons.add(step1Play);
        buttons.add(step1Finish);
        buttons.add(step2Play);
        buttons.add(step2Finish);
        buttons.add(step3Play);
        buttons.add(step3Finish);
        step1Play.setOnClickListener(this);
        step1Finish.setOnClickListener(this);
        step2Play.setOnClickListener(this);
        step2Finish.setOnClickListener(this);
        step3Play.setOnClickListener(this);
        step3Finish.setOnClickListener(this);
        welfareGet.setOnClickListener(this);
        imageClose.setOnClickListener(this);
        // Runs after the content view is set, so the centered, transparent window attributes apply
        // to the inflated layout.
        setParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When logged out, only step 1 (register) is styled as available and no tasks are fetched.
        // When logged in, the task list is reloaded on every resume, so returning from
        // registration or the web page refreshes the buttons.
        if (!SystemUtil.LoginState()) {
            step1Play.setClickable(true);
            step1Play.setTextColor(Color.parseColor("#E71A19"));
            step1Play.setBackgroundResource(R.drawable.welfare_btn1);
        } else {
            Welfare();
        }
    }

    private void setParams() {
        Window win = this.getWindow();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // A transparent pixel format lets the translucent parts of the dialog layout show the
        // screen beneath it.
        params.format = PixelFormat.TRANSPARENT;
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        // The finish buttons are registered but have no case here, so clicking them falls through
        // the switch and does nothing.
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.step1_play:
                // Each case records the click for its task tab before acting on it.
                CommonUtil.recordUserHavior(Tab.HOME_HEAD_TASK_REGIST.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());
                // Step 1 needs no login; it opens registration with an entry value of 0 in the
                // extras.
                Intent intent_register = new Intent(this, RegisterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("entry", 0);
                intent_register.putExtras(bundle);
                startActivity(intent_register);
                break;
            case R.id.step2_play:
                CommonUtil.recordUserHavior(Tab.HOME_HEAD_TASK_TAKE.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());
                // The login check comes before loading.show(), so a logged-out user only gets a
                // toast and no spinner is left open.
                if (SystemUtil.LoginState()) {
                    loading.show();
                    postWelfareStep(2);
                } else {
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.step3_play:
                CommonUtil.recordUserHavior(Tab.HOME_HEAD_TASK_GAME.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());
                if (SystemUtil.LoginState()) {
                    loading.show();
                    postWelfareStep(3);
                } else {
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.welfare_get:
                CommonUtil.recordUserHavior(Tab.HOME_HEAD_TASK_ACTIVE.getId(), Havior.CLICK.getId(), 0, JalvilinApplication.getContext());
                if (SystemUtil.LoginState()) {
                    // Even when logged in, a reward the server already reports as claimed shows a
                    // toast instead of posting again.
                    if (isActive) {
                        Toast.makeText(getApplicationContext(), "您已领取过该福利", Toast.LENGTH_SHORT).show();
                    } else {
                        getFlow();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * 领取流量
     */

    private void getFlow() {
        // A null activeUrl means the task list has not loaded yet, so the tap is silently ignored.
        // The button is disabled for the length of the request to block repeat taps. It is
        // re-enabled on an error or a failure code and stays disabled after a success.
        if (activeUrl != null) {
            welfareGet.setClickable(false);
            OkHttpClientManager.postAsyn(activeUrl, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    welfareGet.setClickable(true);
                    Toast.makeText(DialogWelfare.this, "领取流量失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String s, int resultCode) {
                    // A resultCode of 1 is treated as success by every callback in this class.
                    if (resultCode == 1) {
                        Toast.makeText(DialogWelfare.this, "领取流量成功", Toast.LENGTH_SHORT).show();
                    } else {
                        welfareGet.setClickable(true);
                        Log.i("DialogWelfare", s);
                        try {
                            // On failure, the server's message field is appended to the toast. If
                            // the body is not JSON or lacks that field, only a stack trace is
                            // printed and no toast appears.
                            JSONObject jsonObject = new JSONObject(s);
                            String message = jsonObject.getString("message");
                            Toast.makeText(DialogWelfare.this, "领取流量失败，" + message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Only steps 2 and 3 are passed in from onClick, and each one selects its own slot URL.
     */
    private void postWelfareStep(final int step) {
        String url = "";
        if (step == 2) {
            url = "https://m.sample-host.example/1.b.1/posts?slotId=15";
        } else if (step == 3) {
            url = "https://m.sample-host.example/1.b.1/posts?slotId=16";
        }
        Log.i("DialogWelfare", "path=" + url);
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                loading.dismiss();
                Toast.makeText(DialogWelfare.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int resultCode) {
                Log.i("DialogWelfare", response);
                // Success requires data to be a JSON array string. The first element's clickUrl is
                // handed to getAppItem, and the early return leaves the loading dialog up for that
                // second request. An empty array, a non-1 code or a parse error all reach the
                // dismiss and toast below.
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        if (jsonArray.length() >= 1) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(0);
                            String clickUrl = jsonObject1.getString("clickUrl");
                            Log.i("DialogWelfare", "clickUrl=" + clickUrl);
                            getAppItem(clickUrl, step);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 没有拿到任务的地址
                loading.dismiss();
                Toast.makeText(DialogWelfare.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据url查找应用详情
     *
     * @param clickUrl
     */
    final void getAppItem(String clickUrl, final int step) {
        // Fetches the clickUrl with a GET request, dismisses the loading dialog on any outcome,
        // and parses the data field with Gson into a type chosen by step. Step 3 becomes an app
        // detail screen and step 2 becomes a web page.
        OkHttpClientManager.getAsyn(clickUrl, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                loading.dismiss();
                Toast.makeText(DialogWelfare.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int resultCode) {
                Log.i("DialogWelfareGetAppItem", response);
                loading.dismiss();
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        Gson gson = new Gson();
                        if (step == 3) {
                            // Step 3 closes this dialog before opening the detail screen, so
                            // returning from the details does not come back here.
                            AppMarketItem appMarketItem = gson.fromJson(data, AppMarketItem.class);
                            finish();
                            Map<String, Serializable> map = new HashMap<String, Serializable>();
                            map.put("appMarketItem", appMarketItem);
                            map.put("title", "");
                            SystemUtil.startActivity(AppDetailActivity.class, map, DialogWelfare.this);
                        } else if (step == 2) {
                            // For step 2 the dialog stays open, so its onResume refreshes the task
                            // buttons when the user comes back from the web page.
                            CampaignInfo.DataEntity dataEntity = gson.fromJson(data, CampaignInfo.DataEntity.class);
                            Intent intent = new Intent(DialogWelfare.this, WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", dataEntity.campaignName);
                            bundle.putString("url", dataEntity.clickUrl);
                            bundle.putString("content", dataEntity.campaignDescription);
                            bundle.putString("shareUrl", dataEntity.shareUrl);
                            bundle.putString("iconFile", dataEntity.iconFile);
                            intent.putExtras(bundle);
                            DialogWelfare.this.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // A parse failure here only prints a stack trace; the loading dialog is
                        // already dismissed, so the user sees no message.
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(DialogWelfare.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Paints each of the three steps. A task the server marks as saved is painted done right away.
     * For an unsaved task, its clickUrl is posted and the pair is painted from the result: on code
     * 1 the play button is disabled and white and the finish button is enabled and labelled;
     * otherwise the reverse. For example, with tasks saved, saved, unsaved and a code of 1, state
     * goes 1 and 2 in the loop and 3 in the callback, which activates the claim button unless
     * isActive is true.
     */
    final void judgeStep() {
        if (taskList.size() == 3) {
            for (int i = 0; i < taskList.size(); i++) {
                // A final copy of the loop index is needed because the anonymous callback captures
                // it to pick the button pair.
                final int location = i;
                if (taskList.get(location).isSave) {
                    state++;
                    if (state == 3 && !isActive) {
                        welfareGet.setBackgroundResource(R.drawable.welfare_btn);
                    }
                    buttons.get(2 * location).setClickable(false);
                    buttons.get(2 * location).setTextColor(Color.parseColor("#ffffff"));
                    buttons.get(2 * location).setBackgroundResource(R.drawable.welfare_btn2);
                    buttons.get(2 * location + 1).setClickable(true);
                    buttons.get(2 * location + 1).setBackgroundResource(R.drawable.welfare_btn1);
                    buttons.get(2 * location + 1).setText("已完成");
                } else {
                    String url = taskList.get(location).clickUrl;
                    Log.i("DialogWelfare", url);
                    // onError is empty, so on a network failure that step's buttons keep whatever
                    // state the layout gave them.
                    OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(String response, int resultCode) {
                            if (resultCode == 1) {
                                state++;
                                if (state == 3 && !isActive) {
                                    welfareGet.setBackgroundResource(R.drawable.welfare_btn);
                                }
                                Log.i("DialogWelfare", "1");
                                buttons.get(2 * location).setClickable(false);
                                buttons.get(2 * location).setTextColor(Color.parseColor("#ffffff"));
                                buttons.get(2 * location).setBackgroundResource(R.drawable.welfare_btn2);
                                buttons.get(2 * location + 1).setClickable(true);
                                buttons.get(2 * location + 1).setBackgroundResource(R.drawable.welfare_btn1);
                                buttons.get(2 * location + 1).setText("已完成");
                            } else {
                                Log.i("DialogWelfare", "0");
                                buttons.get(2 * location).setClickable(true);
                                buttons.get(2 * location).setTextColor(Color.parseColor("#E71A19"));
                                buttons.get(2 * location).setBackgroundResource(R.drawable.welfare_btn1);
                                buttons.get(2 * location + 1).setClickable(false);
                                buttons.get(2 * location + 1).setBackgroundResource(R.drawable.welfare_btn2);
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Clears taskList before each request so repeated resumes do not append duplicates. It then
     * reads data as an object holding activeUrl, isActive and a tasks array, and builds one Task
     * per entry. A missing key throws JSONException, which is only printed, leaving any fields
     * already assigned before the throw. judgeStep runs even for an empty array, where its size
     * check stops it.
     */
    private void Welfare() {
        taskList.clear();
        String path = "https://m.sample-host.example/1.b.1/welfares/task";
        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int resultCode) {
                if (resultCode == 1) {
                    Log.i("Welfare", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        activeUrl = jsonObject1.getString("activeUrl");
                        isActive = jsonObject1.getBoolean("isActive");
                        String tasks = jsonObject1.getString("tasks");
                        JSONArray jasonArray = new JSONArray(tasks);
                        // The guard only skips the loop; judgeStep is still called afterward.
                        if (jasonArray.length() > 0) {
                            for (int j = 0; j < jasonArray.length(); j++) {
                                JSONObject jsonObject2 = (JSONObject) jasonArray.get(j);
                                Task task = new Task();
                                task.taskId = jsonObject2.getInt("taskId");
                                task.taskName = jsonObject2.getString("taskName");
                                task.isSave = jsonObject2.getBoolean("isSave");
                                task.clickUrl = jsonObject2.getString("clickUrl");
                                taskList.add(task);
                            }
                        }
                        judgeStep();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * The override only delegates to the superclass, so finishing behaves exactly like a normal
     * activity finish.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * One server task entry. isSave true means the server already records it as done, and clickUrl
     * is what judgeStep posts to check an unsaved task again.
     */
    public class Task {
        public int taskId;
        public String taskName;
        public boolean isSave;
        public String clickUrl;
    }
}
