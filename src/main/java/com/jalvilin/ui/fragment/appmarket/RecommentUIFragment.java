/*
 * Shows the recommended-apps list below a header that holds an auto-rotating two-image banner with
 * dots and four shortcut entries. onCreateView wires the views, starts the banner and requests
 * page 1. getResource fetches a page asynchronously, appends the parsed items to appMarketItems
 * and posts what 1 to handler, whose addView hides the loading view and attaches or refreshes the
 * adapter. A pull-up load-more raises page before the next fetch, and a failed fetch lowers it
 * back. onDestroyView stops the banner and clears the list, adapter and page, so a recreated view
 * starts again from the first page.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.jalvilin.ui.activity.FlowSongActivity;
import com.jalvilin.ui.adapter.AppMarketAdapter;
import com.jalvilin.ui.adapter.ViewPagerAdapter;
import com.jalvilin.ui.view.pager.DecoratorViewPager;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class RecommentUIFragment extends Fragment implements View.OnClickListener {

    /**
     * Starts at 1 for the first request; each load-more raises it before fetching the next page,
     * and a failed request lowers it again.
     */
    int page = 1;
    String path = "http://m.appstore.example/1.b.1/apps/recommend?limit=15";
    AppInfo appInfo;
    List<AppMarketItem> appMarketItems = new ArrayList<>();
    XRefreshView refreshView;
    private Button mDownload;
    private ImageView ad_image;
    private TextView app_name;
    private TextView app_info;
    private AppMarketAdapter appMarketAdapter;
    private LinearLayout loading;
    /**
     * Runs addView on the thread that created the fragment, so the list is only changed there even
     * though getResource's callback is what posts the message; what 1 is the only message acted
     * on.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                addView();
            } else if (msg.what == 2) {

            }
        }
    };
    LinearLayout songFlow;
    LinearLayout wanmian;
    LinearLayout xiasong;
    LinearLayout xiamian;
    DecoratorViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private LinearLayout mDotLayout;
    private ListView mlistview;
    private View header;
    /**
     * 自动轮播
     */
    Handler mMyHandler = new Handler() {
        // Each message moves the banner one page forward and schedules the next one in 5000 ms, so
        // the single chain started in initData keeps running until onDestroyView removes it.
        public void handleMessage(android.os.Message msg) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            // 发送延时5秒消息
            mMyHandler.sendEmptyMessageDelayed(0, 5000);
        }

        ;
    };

    /**
     * 图片资源id
     */
    int[] list = {
            R.drawable.gam_image1,
            R.drawable.gam_image2,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_app_recommet, container, false);
        // The order matters: initview finds the views that initData and setListener use, and
        // getResource needs refreshView and loading to be set already.
        initview(view);
        initData();
        setListener();
        initViewRefesh(view);
        getResource();
        return view;
    }

    private void initview(View view) {
        // Inflated without a parent and added as the list header, so the banner, dots and shortcut
        // entries scroll together with the list rows.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.app_recommet_table, null);
        songFlow = (LinearLayout) header.findViewById(R.id.songflow);
        songFlow.setOnClickListener(this);
        wanmian = (LinearLayout) header.findViewById(R.id.wanmian);
        wanmian.setOnClickListener(this);
        xiasong = (LinearLayout) header.findViewById(R.id.xiasong);
        xiasong.setOnClickListener(this);
        xiamian = (LinearLayout) header.findViewById(R.id.xiamian);
        xiamian.setOnClickListener(this);

        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        mViewPager = (DecoratorViewPager) header.findViewById(R.id.vp_home);
        mDotLayout = (LinearLayout) header.findViewById(R.id.dot_layout);
        mlistview = (ListView) view.findViewById(R.id.list);
        // Added before any adapter is set, which older Android versions require for list headers.
        mlistview.addHeaderView(header);

        mViewPager.setNestedpParent((ViewGroup) mViewPager.getParent().getParent());
        loading = (LinearLayout) view.findViewById(R.id.loading);
        // Stays visible until the first page reaches addView or fails.
        loading.setVisibility(View.VISIBLE);
        setref();
    }

    /**
     * Only pull-up loading is enabled, so onLoadMore is the path in use; onRefresh only ends a
     * refresh after 2000 ms.
     */
    private void setref() {
        //设置是否可以下拉刷新
        refreshView.setPullRefreshEnable(false);
        //设置是否可以上拉加载
        refreshView.setPullLoadEnable(true);
        //设置自动刷新
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Raised before the fetch so the request asks for the next page; onError lowers it
                // again if that page fails.
                page++;
                getResource();
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);

            }
        });
    }


    public void initViewRefesh(View view) {


    }

    /**
     * Builds the URL from path plus the current page, e.g. page 2 appends "&page=2". stopLoadMore
     * first ends the footer's loading state from the previous pull.
     */
    final void getResource() {
        refreshView.stopLoadMore();//结束上一次的加载更多
        OkHttpClientManager.getAsyn(path + "&page=" + page, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // 这一页没有取到：不再显示加载界面，下次上拉重新请求这一页
                loading.setVisibility(View.GONE);
                page--;
            }

            @Override
            public void onResponse(String response, int flag) {
                // Only flag 1 is handled; any other flag leaves the list untouched, and so does a
                // response that comes after the fragment left its activity.
                if (flag == 1 && getActivity() != null) {
                    Gson gson = new Gson();
                    appInfo = gson.fromJson(response, AppInfo.class);
                    // A non-empty page is appended to the items already shown, and addView then
                    // runs through handler. An empty page only shows a short toast and leaves page
                    // at its raised value.
                    if (appInfo.data.size() > 0) {
                        appMarketItems.addAll(appInfo.data);
                        handler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Called only through handler's what 1. The first call creates the adapter over appMarketItems
     * and sets it on the list; later calls, made after more pages were appended, only notify the
     * existing adapter.
     */
    final void addView() {
        loading.setVisibility(View.GONE);
        if (appMarketItems.size() > 0) {
            if (appMarketAdapter == null) {
                appMarketAdapter = new AppMarketAdapter(appMarketItems, getActivity());
                mlistview.setAdapter(appMarketAdapter);
            } else {
                appMarketAdapter.notifyDataSetChanged();
            }

        }
    }

    private void initData() {
        // 初始化dots
        initDots();
        // 创建ViewPagerAdapter并设置
        mViewPagerAdapter = new ViewPagerAdapter(list, getActivity());
        // The start position set below is 1073741823 minus 1073741823 % 2 = 1, which gives
        // 1073741822. That is an even position, so the banner opens on the first image with dot 0
        // enabled and can move far in either direction.
        mViewPager.setAdapter(mViewPagerAdapter);
        // 把ViewPager设置为默认选中Integer.MAX_VALUE / 2，从十几亿次开始轮播图片，达到无限轮播的目的
        mViewPager.setCurrentItem((Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2)
                % list.length);
        // 发送延时5秒消息，这样可以让Handler一直发送延时消息，达到图片一直轮播的目的
        mMyHandler.sendEmptyMessageDelayed(0, 5000);

        // 更新dot状态
        updateIntroAndDot();

    }

    /**
     * Creates one dot per banner image, 8 by 8 pixels, with a 5-pixel gap before every dot except
     * the first; selector_dot draws the enabled and disabled states that updateIntroAndDot
     * switches.
     */
    private void initDots() {
        for (int i = 0; i < list.length; i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    8, 8);

            if (i != 0) {
                params.leftMargin = 5;
            }
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.selector_dot);
            mDotLayout.addView(dot);
        }
    }

    private void setListener() {
        // 页面切换监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageSelected(int arg0) {
                Log.e("Activity", "position: " + arg0);
                updateIntroAndDot();
            }
        });

    }

    /**
     * Maps the pager position to an image index with modulo, e.g. position 1073741823 % 2 = 1
     * enables the second dot and disables the others. This relies on one dot per entry of list, as
     * initDots creates.
     */
    final void updateIntroAndDot() {
        int currentItem = mViewPager.getCurrentItem();
        int disPosition = currentItem % list.length;

        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            View view = mDotLayout.getChildAt(i);
            boolean isEnabled = i == disPosition ? true : false;
            view.setEnabled(isEnabled);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // 停止轮播；列表和适配器属于这个视图，新的视图从第一页重新加载
        mMyHandler.removeCallbacksAndMessages(null);
        // Cleared together with the items and page, so the next onCreateView builds a new adapter
        // and reloads from page 1 instead of appending to the old list.
        appMarketAdapter = null;
        appMarketItems.clear();
        page = 1;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Each shortcut opens FlowSongActivity with a category URL, a trigger of "use" or
        // "download", an "at" value of "free" or "give", and a title. The two download entries
        // share one URL and differ only in "at" and title.
        switch (v.getId()) {
            case R.id.songflow:
                Intent intent = new Intent(getActivity(), FlowSongActivity.class);
                intent.putExtra("path", "http://m.appstore.example/1.b.1/categories/app?parentId=2");
                intent.putExtra("trigger", "use");
                intent.putExtra("at", "free");
                intent.putExtra("title", "使用免流量");
                getActivity().startActivity(intent);
                break;
            case R.id.wanmian:
                Intent intent3 = new Intent(getActivity(), FlowSongActivity.class);
                intent3.putExtra("path", "http://m.appstore.example/1.b.1/categories/app?parentId=1");
                intent3.putExtra("trigger", "use");
                intent3.putExtra("at", "free");
                intent3.putExtra("title", "玩游戏免流量");
                getActivity().startActivity(intent3);
                break;
            case R.id.xiasong:
                Intent intent1 = new Intent(getActivity(), FlowSongActivity.class);
                intent1.putExtra("path", "http://m.appstore.example/1.b.1/categories/app");
                intent1.putExtra("trigger", "download");
                intent1.putExtra("at", "give");
                intent1.putExtra("title", "下载送流量");
                getActivity().startActivity(intent1);
                break;
            case R.id.xiamian:
                Intent intent2 = new Intent(getActivity(), FlowSongActivity.class);
                intent2.putExtra("path", "http://m.appstore.example/1.b.1/categories/app");
                intent2.putExtra("trigger", "download");
                intent2.putExtra("at", "free");
                intent2.putExtra("title", "下载免流量");
                getActivity().startActivity(intent2);
                break;

        }
    }

}
