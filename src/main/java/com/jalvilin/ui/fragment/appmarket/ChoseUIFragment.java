/*
 * A fragment that shows a looping image banner as the header of an app list, which is loaded page
 * by page over HTTP. onCreateView builds the header and the pull-up loader, starts the banner and
 * its timer, links the dots to page changes and requests page 1. Each pull-up raises page and
 * requests again. A parsed response is appended to appMarketItems, and handler message 1 then
 * makes addView show it on the main thread. onDestroyView stops the banner timer and clears the
 * list and the page number, so a new view starts over.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jalvilin.ui.adapter.AppMarketAdapter;
import com.jalvilin.ui.adapter.ViewPagerAdapter;
import com.jalvilin.ui.view.pager.DecoratorViewPager;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class ChoseUIFragment extends Fragment {

    private LinearLayout mDotLayout;
    DecoratorViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private TextView app_name;
    private TextView app_info;
    private Button mDownload;
    private ImageView ad_image;
    private ListView mlistview;
    private AppMarketAdapter appMarketAdapter;
    private View header;
    private LinearLayout loading;

    /**
     * The page sent with the next request. It starts at 1, goes up on each pull-up and back down
     * when a request fails, so a retry asks for the same page.
     */
    int page = 1;//加载更多的参数

    //请求更多的资源
    String path = "http://m.appstore.example/1.b.1/apps/special?limit=15";

    AppInfo appInfo;
    List<AppMarketItem> appMarketItems = new ArrayList<AppMarketItem>();
    /**
     * Message 1, sent after new items are appended, runs addView on the thread that created this
     * handler; other messages are ignored.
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
    /**
     * Advances the banner one page every 5 seconds. Each message schedules the next, so the loop
     * keeps going from initData until onDestroyView removes it.
     */
    Handler mMyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            mMyHandler.sendEmptyMessageDelayed(0, 5000);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.item_app_chose, container, false);
        initview(rootView);
        initData();
        setListener();
        getResource();
        return rootView;
    }

    private void initview(View view) {
        header = LayoutInflater.from(getActivity()).inflate(R.layout.pageview_head, null);
        mViewPager = (DecoratorViewPager) header.findViewById(R.id.vp_home);
        mDotLayout = (LinearLayout) header.findViewById(R.id.dot_layout);
        // The pager's grandparent view within the header layout is handed to setNestedpParent.
        mViewPager.setNestedpParent((ViewGroup) mViewPager.getParent().getParent());
        loading = (LinearLayout) view.findViewById(R.id.loading);
        refreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        mlistview = (ListView) view.findViewById(R.id.list);
        // The header is added here, before addView sets the list adapter.
        mlistview.addHeaderView(header);

        setrefresh();
    }

    // 上拉刷新的功能
    XRefreshView refreshView;

    private void setrefresh() {
        // 设置是否可以下拉刷新
        refreshView.setPullRefreshEnable(false);
        // 设置是否可以上拉刷新
        refreshView.setPullLoadEnable(true);
        // 设置是否自动刷新
        refreshView.setAutoRefresh(false);

        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down is disabled in setrefresh, so this only stops the refresh indicator 2
                // seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Each pull-up requests the next page, and the results are appended to
                // appMarketItems.
                page++;
                getResource();
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }

        });
    }

    final void getResource() {
        refreshView.stopLoadMore();//结束上一次的加载更多
        //异步请求
        OkHttpClientManager.getAsyn(path + "&page=" + page, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // 这一页没有取到：不再显示加载界面，下次上拉重新请求这一页
                loading.setVisibility(View.GONE);
                page--;
            }

            @Override
            public void onResponse(final String response, int id) {
                // Only responses with id 1 are parsed; any other id is dropped without updating
                // the list, and so is a response that comes after the fragment left its activity.
                if (id == 1 && getActivity() != null) {
                    Gson gson = new Gson();
                    appInfo = gson.fromJson(response, AppInfo.class);
                    // An empty page only shows a toast. page stays advanced, so the next pull-up
                    // asks for the page after it.
                    if (appInfo == null || appInfo.data.size() <= 0) {
                        Toast.makeText(getActivity(), "暂无更多!", Toast.LENGTH_SHORT).show();
                    } else {
                        //这里是加载更多的数据
                        appMarketItems.addAll(appInfo.data);
                        // The items are appended here but only shown once addView runs through the
                        // handler.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    final void addView() {
        //隐藏加载界面
        loading.setVisibility(View.GONE);

        if (appMarketItems.size() > 0) {
            // The adapter is created from appMarketItems once; later pages only notify it that the
            // data changed.
            if (appMarketAdapter == null) {
                appMarketAdapter = new AppMarketAdapter(appMarketItems, getActivity());
                mlistview.setAdapter(appMarketAdapter);
            } else {
                //这里是加载更多的数据
                appMarketAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Banner images. Their count sets the number of dots and the modulus that maps a pager
     * position to an image.
     */
    int[] list = new int[]{R.drawable.gam_image1, R.drawable.gam_image2};

    /**
     * 初始化数据
     */
    private void initData() {

        initDots();
        mViewPagerAdapter = new ViewPagerAdapter(list, getActivity());
        mViewPager.setAdapter(mViewPagerAdapter);

        // Starts near the middle of the int range, on a multiple of the image count, so the first
        // page shows image 0: with 2 images, 1073741823 - 1073741823 % 2 = 1073741822.
        mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % list.length);  //因为无限循环,所以会有个中间值

        mMyHandler.sendEmptyMessageDelayed(0, 5000);// 发送延时消息
        updateIntroAndDot();// 更新描述和原点
    }

    /**
     * 初始化原点
     */
    private void initDots() {
        // One dot per banner image, each 8 by 8 pixels, with a 5 pixel gap before every dot but
        // the first.
        for (int i = 0; i < list.length; i++) {
            View dotView = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    8, 8);
            if (i != 0)
                params.leftMargin = 5;

            dotView.setLayoutParams(params);
            dotView.setBackgroundResource(R.drawable.selector_dot);
            mDotLayout.addView(dotView);
        }

    }

    private void setListener() {

        // Both a timer step and a swipe end up here, which keeps the dots in step with the banner.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.e("Activity", "position: " + position);
                updateIntroAndDot();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * 更新描述和原点
     */
    final void updateIntroAndDot() {

        // Maps the pager position onto an image index, e.g. 1073741823 % 2 = 1, then enables only
        // the dot at that index and disables the others.
        int dotPos = mViewPager.getCurrentItem() % list.length;

        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            mDotLayout.getChildAt(i).setEnabled(i == dotPos);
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
        appMarketAdapter = null;
        appMarketItems.clear();
        page = 1;
        super.onDestroyView();
    }
}
