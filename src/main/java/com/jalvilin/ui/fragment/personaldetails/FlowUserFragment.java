/*
 * Shows the day's traffic for two fixed ads (adId 2 and 8), each as an icon, name, free count and
 * progress bar, with a paged history list below. onResume fires all three asynchronous requests.
 * Each success handler fills and reveals only its own section, and the history handler also hides
 * the loading view and resizes the ListView to fit its rows. widgetClick changes the shared page
 * and limit fields before calling getAppUseInfo, which reads them when it builds its URL.
 */
package com.jalvilin.ui.fragment.personaldetails;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.TrafficUseInfo;
import com.jalvilin.ui.adapter.TrafficUseListAdapter;
import com.jalvilin.ui.fragment.BaseFragment;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量使用情况Fragment
 */
public class FlowUserFragment extends BaseFragment {

    private View mView;

    private ImageView appIcon;
    private ProgressBar appBar;
    private TextView appName;
    private TextView appNumberTv;

    private ImageView userDefinedIcon;
    private ProgressBar userDefinedBar;
    private TextView userDefinedName;
    private TextView userDefinedNumberIv;
    private ListView useListView;
    private TextView previousPage;
    private TextView nextPage;

    private RelativeLayout userDefined;
    private RelativeLayout useNews;

    private static final String TAG = "FlowUserFragment";

    private TrafficUseInfo useInfo;

    /**
     * 1-based page number and number of rows per page sent with the history request. Next page
     * switches limit to 5, and previous page switches it back to 3.
     */
    private int page = 1;
    private int limit = 3;
    /**
     * Loading view for the history list. Only a successful history response hides it, so after an
     * error it stays visible.
     */
    private LinearLayout loading;

    private TextView textHint;

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.flow_use_fragment, container, false);

        return mView;
    }

    @Override
    public void initWidget() {

        appIcon = (ImageView) mView.findViewById(R.id.flow_use_news_icon);
        userDefinedIcon = (ImageView) mView.findViewById(R.id.flow_user_defined_icon);
        appName = (TextView) mView.findViewById(R.id.flow_use_news_name);
        userDefinedName = (TextView) mView.findViewById(R.id.flow_user_defined_name);
        appBar = (ProgressBar) mView.findViewById(R.id.flow_use_news_progress);
        userDefinedBar = (ProgressBar) mView.findViewById(R.id.flow_user_defined_progress);
        appNumberTv = (TextView) mView.findViewById(R.id.flow_use_news_number);
        userDefinedNumberIv = (TextView) mView.findViewById(R.id.flow_user_defined_number);
        useListView = (ListView) mView.findViewById(R.id.flow_use_listview);
        previousPage = (TextView) mView.findViewById(R.id.previous_page);
        nextPage = (TextView) mView.findViewById(R.id.next_page);

        userDefined = (RelativeLayout) mView.findViewById(R.id.flow_user_defined);
        useNews = (RelativeLayout) mView.findViewById(R.id.flow_use_news);
        loading = (LinearLayout) mView.findViewById(R.id.loading);
        textHint = (TextView) mView.findViewById(R.id.text_hint);

        // Both ad sections start hidden and are shown only after their own request succeeds, so a
        // failed request leaves its section absent rather than empty.
        loading.setVisibility(View.VISIBLE);
        userDefined.setVisibility(View.GONE);
        useNews.setVisibility(View.GONE);

        previousPage.setOnClickListener(this);
        nextPage.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // The three requests are independent and may finish in any order, since each handler
        // touches only its own views. They use the page and limit values current at resume.
        getNewsUseInfo();
        getAppUserDefinedInfo();
        getAppUseInfo();

    }

    /**
     * 返回数据新闻使用情况
     */
    @SuppressLint("HandlerLeak")
    private void getNewsUseInfo() {

        String path = new StringBuilder()
                .append("http://service.example/" + "1.b.1/traffic/cost?tab=day&adId=2")
                .toString();
        Log.i(TAG, "path" + path);

        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String result, int statusCode) {

                // Only statusCode 1 updates the views. The data field is a JSON string that is
                // parsed a second time, and a missing key throws JSONException, which leaves the
                // section hidden. The free count is shown with an "M" suffix.
                if (statusCode == 1) {

                    Log.i(TAG, "result=" + result);
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        String data = jsonObject1.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        CacheUtil.imageLoader(jsonObject.getString("iconFile"), appIcon);
                        appName.setText(jsonObject.getString("tabName"));
                        appNumberTv.setText(String.valueOf(jsonObject.getInt("freeCount")) + "M");
                        appBar.setProgress((int) ((jsonObject.getInt("freeCount") / Data.totalFreeCount) * 100));

                        useNews.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }


    /**
     * 返回自定义应用使用情况
     */
    @SuppressLint("HandlerLeak")
    private void getAppUserDefinedInfo() {

        String path = new StringBuilder()
                .append("http://service.example/" + "1.b.1/traffic/cost?tab=day&adId=8")
                .toString();

        Log.i(TAG, "path" + path);

        // Same flow as getNewsUseInfo, but with adId=8 and the user-defined views.
        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String result, int statusCode) {

                if (statusCode == 1) {
                    Log.i(TAG, "result1=" + result);
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        String data = jsonObject1.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        CacheUtil.imageLoader(jsonObject.getString("iconFile"), userDefinedIcon);
                        userDefinedName.setText(jsonObject.getString("tabName"));
                        userDefinedNumberIv.setText(String.valueOf(jsonObject.getInt("freeCount")) + "M");
                        userDefinedBar.setProgress((int) ((jsonObject.getInt("freeCount") / Data.totalFreeCount) * 100));

                        userDefined.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }


    /**
     * 返回历史应用使用情况
     */
    @SuppressLint("HandlerLeak")
    private void getAppUseInfo() {

        String path = new StringBuilder()
                .append("http://service.example/" + "1.b.1/traffic/history?tab=day&page=" + page + "&limit=" + limit)
                .toString();

        Log.i(TAG, "path1=" + path);
        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String result, int statusCode) {
                if (statusCode == 1) {

                    //解析JSON字符串
                    Gson gson = new Gson();
                    // Gson maps the whole body onto TrafficUseInfo, and a new adapter is built
                    // from its data list on every response, replacing the previous page's rows.
                    useInfo = gson.fromJson(result, TrafficUseInfo.class);

                    TrafficUseListAdapter adapter = new TrafficUseListAdapter(getActivity(), useInfo.data);
                    useListView.setAdapter(adapter);
                    loading.setVisibility(View.GONE);
                    textHint.setVisibility(View.GONE);
                    useListView.setVisibility(View.VISIBLE);
                    // An empty result on page 1 still shows the empty list with no hint. On any
                    // later page, the hint replaces the list.
                    if (useInfo.data.size() == 0) {
                        if (page != 1) {
                            textHint.setVisibility(View.VISIBLE);
                            useListView.setVisibility(View.GONE);
                        }
                    }
                    // Must run after setAdapter so that the new page's rows are measured.
                    fixListViewHeight(useListView);

                }
            }
        });
    }

    /**
     * Sets the ListView height to the sum of its rows' measured heights plus the dividers between
     * them, so every row shows at once. For example, three 80 px rows with 1 px dividers give 80 ×
     * 3 + 1 × 2 = 242.
     */
    public void fixListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            // Passing null as convertView makes the adapter create a fresh row view for each
            // measurement. measure(0, 0) passes UNSPECIFIED specs, so each row reports its
            // unconstrained size.
            View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    }

    @Override
    public void onNetChange() {

    }


    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            case R.id.previous_page:
                // Going back refetches both ad sections with limit 3, which shows them again on
                // success. The loading view appears only when returning to page 1; otherwise the
                // old rows stay until the response replaces them.
                if (page == 1) {
                    Toast.makeText(getActivity(), "已经是第一页了", Toast.LENGTH_SHORT).show();
                } else {
                    page--;
                    userDefined.setVisibility(View.GONE);
                    useNews.setVisibility(View.GONE);
                    if (page == 1) {
                        loading.setVisibility(View.VISIBLE);
                    }
                    limit = 3;
                    getNewsUseInfo();
                    getAppUserDefinedInfo();
                    getAppUseInfo();
                }

                break;
            case R.id.next_page:
                // Leaving page 1 hides the ad sections; later pages already have them hidden. Only
                // the history is refetched, with limit 5.
                if (page == 1) {
                    userDefined.setVisibility(View.GONE);
                    useNews.setVisibility(View.GONE);
                }

                loading.setVisibility(View.VISIBLE);
                useListView.setVisibility(View.GONE);
                page++;
                limit = 5;
                getAppUseInfo();
                break;
            default:
                break;
        }
    }
}
