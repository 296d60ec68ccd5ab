/*
 * Shows one paged list of market apps, loaded from the URL passed in the "arg" argument.
 * onCreateView requests page 1, and each pull-up raises page and requests the next one. Every
 * response with code 1 is parsed by Gson into AppInfo, and its items are appended to
 * appMarketItems. Appending posts message 1 to handler, which builds or refreshes the adapter
 * chosen by the "type" argument: AppRanMarketAdapter for "2", ApkbBaseAdapterText otherwise. Both
 * adapters are handed the same accumulated list, so the screen shows every page loaded so far.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.jalvilin.R;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.ui.adapter.ApkbBaseAdapterText;
import com.jalvilin.ui.adapter.AppRanMarketAdapter;
import com.jalvilin.ui.fragment.BaseFragmentText;
import com.jalvilin.util.NetworkUtil;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class ItemFragment extends BaseFragmentText {

    ListView mlistview;


    private ApkbBaseAdapterText appMarketAdapter;

    private AppRanMarketAdapter appRanMarketAdapter;


    public Context mContext = null;

    View mrootView;
    public boolean mHasLoadedOnce = false;

    private TextView app_name;
    private TextView app_info;
    private ImageView ad_image;
    private Button mDownload;

    private AppInfo appInfo;
    private LinearLayout loading;
    private XRefreshView refreshView;
    /**
     * Number of the page last requested. On a failed request, onError steps it back, so the next
     * pull-up asks for the same page again: if page 3 fails, page returns to 2 and the next
     * pull-up requests 3.
     */
    private int page = 1;
    /**
     * Chooses the adapter in handler: "2" gives the ranking adapter and any other value the
     * default one. A null here would throw inside handler.
     */
    String type = "";


    private boolean isPrepared;
    /**
     * Base URL that must already hold a query string, since getdata appends "&page=" and the page
     * number to it.
     */
    String apppath = "";

    /**
     * Grows by one page per successful response and is handed to whichever adapter is in use, so
     * rows are only added, never replaced.
     */
    private List<AppMarketItem> appMarketItems =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mrootView = inflater.inflate(R.layout.item_app_list, container, false);
        mContext = getActivity();
        // A recreated view starts again from page 1, so items kept from the previous view are
        // dropped first.
        appMarketItems.clear();

        Bundle b = getArguments();
        // Arguments must be present and hold Strings under "arg" and "type"; otherwise the cast or
        // the call throws.
        apppath = (String) b.getSerializable("arg");
        type = (String) b.getSerializable("type");
        inintview(mrootView);
        // Marks the views as found, which lazyLoad checks before anything else.
        isPrepared = true;
        mHasLoadedOnce = false;
        lazyLoad();


        // The access token is fetched and kept, as the older tree's copy does before its lists.
        NetworkUtil.getAccessToken(mContext);
        page = 1;
        getdata();

        return mrootView;
    }


    private void inintview(View v) {
        refreshView = (XRefreshView) v.findViewById(R.id.custom_view);
        mlistview = (ListView) v.findViewById(R.id.app_list);
        loading = (LinearLayout) v.findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        setref();
    }

    private void setref() {
        // Only pull-up loading is active; the refresh callback below merely ends the indicator
        // after two seconds.
        refreshView.setPullRefreshEnable(false);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                ////注意调用stopRefresh();方法，通知control停止刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshView.stopRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                page++;
                getdata();
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });
    }

    private void getdata() {
        // The load-more footer is ended at once, rather than when the response arrives.
        refreshView.stopLoadMore();
        // Set before the request, so lazyLoad treats the list as loaded even while the request is
        // in flight.
        mHasLoadedOnce = true;
        OkHttpClientManager.getAsyn(apppath + "&page=" + page, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // 这一页没有取到：不再显示加载界面，下次上拉重新请求这一页
                loading.setVisibility(View.GONE);
                page--;
            }

            @Override
            public void onResponse(String stringResponse, int code) {
                // Only responses with code 1 are parsed. Any other code is ignored and leaves the
                // list untouched, and so is a response that comes after the fragment left its
                // activity.
                if (code == 1 && getActivity() != null) {
                    Gson gson = new Gson();
                    appInfo = gson.fromJson(stringResponse, AppInfo.class);
                    // An empty page shows a no-more-data toast and leaves page as it is, so after
                    // an empty page 4 the next pull-up asks for page 5.
                    if (appInfo.data.size() > 0) {
                        appMarketItems.addAll(appInfo.data);
                        // Adapter work goes through handler, which runs on the looper of the
                        // thread that created this fragment.
                        handler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    private void addView() {

        loading.setVisibility(View.GONE);
        // With no items, the list stays as it is and only the loading view is hidden.
        if (appMarketItems.size() > 0) {
            // The adapter is created once around the shared list; later pages re-attach it, hand
            // it the list and notify it.
            if (appMarketAdapter == null) {
                appMarketAdapter = new ApkbBaseAdapterText(appMarketItems, getActivity());
                mlistview.setAdapter(appMarketAdapter);
            } else {
                mlistview.setAdapter(appMarketAdapter);
                appMarketAdapter.setAllData(appMarketItems);
                appMarketAdapter.notifyDataSetChanged();
            }
        }

    }


    private void addViewRan() {
        loading.setVisibility(View.GONE);
        if (appMarketItems.size() > 0) {
            if (appRanMarketAdapter == null) {
                appRanMarketAdapter = new AppRanMarketAdapter(appMarketItems, getActivity());
                mlistview.setAdapter(appRanMarketAdapter);
            } else {
                mlistview.setAdapter(appRanMarketAdapter);
                appRanMarketAdapter.setAllData(appMarketItems);
                appRanMarketAdapter.notifyDataSetChanged();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 triggers work; message 2 is accepted and ignored.
            if (msg.what == 1) {
                if (type.equals("2")) {
                    addViewRan();
                } else {
                    addView();
                }
            } else if (msg.what == 2) {


            }

        }
    };


    @Override
    public void onResume() {
        if (appMarketAdapter != null) {
            appMarketAdapter.notifyDataSetChanged();
        }
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Returns early unless the views are ready, the fragment is visible and nothing has loaded
        // yet. Nothing follows the check, so a call has no further effect.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
    }

}
