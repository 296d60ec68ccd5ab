/*
 * A fragment that shows one app list, fetched from the URL passed in its arguments under "arg".
 * onCreateView shows the loading view and starts the request. A response with id 1 is parsed with
 * Gson and appended to appMarketItems. Handler message 1 then runs addView on the main thread,
 * which hides the loading view and fills the list.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.ui.adapter.AppMarketAdapter;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class CommonUIFragment extends Fragment {

    private ImageView ad_image;
    private TextView app_info;
    private TextView app_name;
    private Button mDownload;
    ListView mlistview;
    private AppMarketAdapter appMarketAdapter;

    View mrootView;
    List<AppMarketItem> appMarketItems = new ArrayList<AppMarketItem>();
    /**
     * Message 1 runs addView on the thread that created this handler; other messages are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                addView();
            } else {

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mrootView = inflater
                .inflate(R.layout.item_app_list, container, false);

        // The list belongs to the fragment and outlives a recreated view, so it is emptied before
        // the new request appends to it.
        appMarketItems.clear();
        // The fragment must be created with arguments; a missing Bundle throws here.
        String arg = (String) getArguments().getSerializable("arg");
        inintview(mrootView);

        // Without an argument no request is made, and the loading view stays visible.
        if (arg != null) {
            getResource(arg);
        }

        return mrootView;
    }

    private void inintview(View view) {
        mlistview = (ListView) view.findViewById(R.id.app_list);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
    }

    AppInfo appInfo;

    private void getResource(final String path) {
        //异步请求
        OkHttpClientManager.getAsyn(path, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The error is only printed, and the loading view stays visible.
                e.printStackTrace();
            }

            @Override
            public void onResponse(final String response, int id) {
                // Responses with any id other than 1 are dropped.
                if (id == 1) {
                    Gson gson = new Gson();
                    appInfo = gson.fromJson(response, AppInfo.class);
                    appMarketItems.addAll(appInfo.data);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    private LinearLayout loading;

    final void addView() {
        loading.setVisibility(View.GONE);

        if (appMarketItems.size() > 0) {
            if (appMarketAdapter == null) {
                appMarketAdapter = new AppMarketAdapter(appMarketItems, getActivity());
                mlistview.setAdapter(appMarketAdapter);
            } else {
                // The adapter is set again because a recreated view has a new ListView, and it is
                // then given the current items.
                mlistview.setAdapter(appMarketAdapter);
                appMarketAdapter.setAllData(appMarketItems);
                appMarketAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
