/*
 * Shows a pull-to-refresh news list for category 5 (the categoryId field), with an image carousel
 * header, and opens a tapped story in NewsActivity. initData fetches the carousel; list pages come
 * from getBottomResource, started by the refresh listener from setref (auto refresh is on) or by
 * onNetChange. Each request goes to a ConnectService with a Handler, which parses the JSON reply
 * with Gson and updates the views. The refresh callbacks and the handlers share currentPage,
 * newLists, adapter and loadState.
 */
package com.jaldera.ellipsis.fragment.news;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.jalvilin.R;
import com.google.gson.Gson;
import com.jaldera.ellipsis.activity.MainActivity;
import com.jaldera.ellipsis.activity.NewsActivity;
import com.jaldera.ellipsis.adapter.MYViewPagerAdapter;
import com.jaldera.ellipsis.adapter.NewsListAdapter;
import com.jaldera.ellipsis.app.EllipsisApplication;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.fragment.BaseFragment;
import com.jaldera.ellipsis.model.News;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jaldera.ellipsis.widget.ImageTitemFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NewsSeekFragment extends BaseFragment{
    /**
     * 调试标识
     */
    private static final String TAG = "NewsMediaFragment";

    /**
     * 上下文
     */
    private Activity mActivity;

    /**
     * 栏目标识
     */
    private int categoryId = 5;

    /**
     * 当前页面的view
     */
    private View mView;

    /**
     * 新闻列表的view
     */
    private ListView listView;

    /**
     * 下拉刷新
     */
    private XRefreshView refreshView;

    /**
     * 头部图片轮播的view
     */
    private View header;

    /**
     * 轮播控件
     */
    private ViewPager viewPager;

    /**
     * 底部列表的适配器
     */
    private NewsListAdapter adapter;

    /**
     * 顶部资源的url
     */
    private String topPath;

    /**
     * 底部新闻列表的url
     */
    private String bottomPath;


    /**
     * 底部新闻列表的list
     */
    private List<News.NewsItem> newLists;

    /**
     * 头部list
     */
    private List<News.NewsItem> headLists;

    /**
     * 刷新起始页的页数
     */
    private int currentPage = 1;

    /**
     * 加载的布局
     */
    private LinearLayout loading;

    /**
     * 当前的加载状态
     */
    private int loadState = 0;

    /**
     * Only getBottomResource's success branch sets loadState, to 1, and nothing resets it. After
     * the first loaded page, this method has no effect.
     */
    @Override
    public void onNetChange() {
        Log.i(TAG, "网络变化");
        // Until a page has loaded, re-requests the current page in load-more mode, so the reply
        // is appended and stopLoadMore is called.
        if(loadState == 0){
            Log.i(TAG, "重新获取数据");
            if (loadState == 0) {
                //获取底部的资源
                getBottomResource(0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The list that onNetChange reloads is gone, so the fragment stops listening.
        NetBroadcastReceiver.mListeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; the fragment framework attaches the
        // returned view.
        mView = inflater.inflate(
                R.layout.news_games_fragment, container, false);

        return mView;
    }

    /**
     * init must already have set mView, since every lookup below goes through it. The listener
     * added to NetBroadcastReceiver.mListeners here is removed in onDestroyView.
     */
    @Override
    public void initWidget() {
        NetBroadcastReceiver.mListeners.add(this);
        mActivity = getActivity();
        // The lists are created before any request is sent, so the handlers below can fill them.
        headLists = new ArrayList<News.NewsItem>();
        newLists = new ArrayList<News.NewsItem>();
        //获取头布局
        header = LayoutInflater.from(getActivity()).inflate(R.layout.image_turn, null);
        //获取xrefrenceview
        refreshView = (XRefreshView) mView.findViewById(R.id.refreshable_game_view);
        //获取listview
        listView = (ListView) mView.findViewById(R.id.news_list);
        //获取viewpager
        viewPager = (ViewPager) header.findViewById(R.id.image_carousel_scrollview);
        //获取loading界面
        loading = (LinearLayout) mView.findViewById(R.id.loading);
        //listview添加头布局
        listView.addHeaderView(header);

        // The header is already in place while the list has no adapter. getBottomResource sets the
        // adapter after the first non-empty page.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view takes position 0, so each row position is one more than its
                // index in newLists: position 3 opens newLists.get(2). A tap on the header opens
                // nothing.
                if (position == 0) return;
                News.NewsItem item = newLists.get(position - 1);
                // getActiveNetworkInfo returns null when there is no network. In that case the
                // byte count is skipped and the story still opens.
                NetworkInfo activeNetInfo = MainActivity.connManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //移动网络
                    PackageInfo pinfo = null;//获得本应用的UID
                    try {
                        // If the package name is not found, the stack trace is printed,
                        // ConstantData.flowBegin stays unchanged, and the intent is still sent.
                        pinfo = getActivity().getPackageManager().getPackageInfo("com.jalvilin", 0);
                        int uid = pinfo.applicationInfo.uid;
                        long rcvTraffic = TrafficStats.getUidRxBytes(uid);//下载
                        long sendTraffic = TrafficStats.getUidTxBytes(uid);//上传
                        // Received and sent bytes for the app's UID are summed: 5,000 received +
                        // 700 sent stores 5,700 as the shared starting count.
                        long dataTraffic = rcvTraffic + sendTraffic;//总流量
                        Log.i("flowNews", "开始时的流量为" + dataTraffic);
                        ConstantData.flowBegin = dataTraffic;

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                Intent newsIntent = new Intent(mActivity, NewsActivity.class);
                Bundle bundle = new Bundle();
                // NewsActivity receives the tapped item as a Serializable extra named "news".
                bundle.putSerializable("news", item);
                newsIntent.putExtras(bundle);
                startActivity(newsIntent);
            }
        });


        // This runs after the views are found, because the refresh listener uses refreshView and
        // the list fields.
        setref();
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Only the carousel is fetched here. The list's first page comes from the refresh listener or
     * from onNetChange.
     */
    @Override
    public void initData() {
        //获取顶部资源
        getTopResource();
    }

    /**
     * 设置刷新
     */
    private void setref(){
        refreshView.setPullRefreshEnable(true);   //设置刷新模式
        refreshView.setPullLoadEnable(true);          //设置刷新加载
        // Auto refresh is on, so the first list page is expected through onRefresh, which requests
        // with type 1.
        refreshView.setAutoRefresh(true);             //设置自动刷新
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {  //下拉刷新
                // Refreshing goes back to page 1 and empties the list. The adapter, if one exists,
                // is notified right away, so stale rows disappear before the new reply.
                currentPage=1;
                newLists.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getBottomResource(1);
            }

            @Override
            public void onLoadMore() {   //上拉加载
                // The page is raised before the request and lowered again on failure: if page 4
                // fails, currentPage returns to 3, and the next pull retries page 4.
                currentPage++;
                getBottomResource(0);  //0为上拉加载
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }

        });


    }

    /**
     * 获取列表顶部的资源
     */
    private void getTopResource() {
        // The carousel always asks for page 1 of the top tab in this fragment's category.
        topPath = "http://m.news-portal.example/1.b.1/news/index"+"?page=1&tab=top"+"&categoryId="+categoryId;
        Log.i("NewsMediaFragment", topPath);
        //调用获取资源的方法，获得顶部和底部列表
        ConnectService connectService = new ConnectService(mActivity, topPath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // If what is not 1, the carousel keeps whatever it already shows.
                if (msg.what == 1) {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    News news = gson.fromJson(json, News.class);
                    // The parsed data replaces headLists rather than extending it.
                    headLists = news.data;
                    ArrayList<View> viewListViewList = new ArrayList<View>();
                    for (int i = 0; i < headLists.size(); i++) {
                        ImageTitemFrameLayout view = new ImageTitemFrameLayout(mActivity);
                        // Every carousel page is given the default display's width.
                        view.setWidth(mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth());
                        view.setNewsInfo(headLists.get(i));
                        Log.i("AdId", "AdId=" + headLists.get(i).getAdId());
                        viewListViewList.add(view);
                        // The loop stops at four pages: 7 items give 4 pages, and 3 items give 3.
                        if (viewListViewList.size() == 4) {
                            break;
                        }
                    }
                    // Old page views are removed from the ViewPager before the new adapter is
                    // attached.
                    viewPager.removeAllViews();
                    MYViewPagerAdapter viewPagerAdapter = new MYViewPagerAdapter();
                    viewPagerAdapter.setViews(viewListViewList, viewPager);
                    viewPager.setAdapter(viewPagerAdapter);
                }
                super.handleMessage(msg);
            }
        });
        connectService.start();
    }

    /**
     * 获取列表底部的资源
     */
    private void getBottomResource(final int type) {
        // With currentPage 2 and categoryId 5, the query is ?page=2&categoryId=5.
        bottomPath = "http://m.news-portal.example/1.b.1/news/index"+"?page="+currentPage
                +"&categoryId="+categoryId;
        Log.i("NewsMediaFragment", bottomPath);
        ConnectService connectService = new ConnectService(mActivity, bottomPath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 0 marks a load-more request; any other value is a refresh. The matching spinner
                // is stopped on every reply.
                if (type == 0) {
                    refreshView.stopLoadMore();
                } else {
                    refreshView.stopRefresh();
                }

                // The loading view goes with any response, failed or not, so that the list can be
                // pulled again.
                loading.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                // Only what == 1 counts as success, with the JSON text in obj.
                if (msg.what == 1) {
                    // The first successful page sets this, and from then on onNetChange stops
                    // reloading.
                    loadState = 1;
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    News news = gson.fromJson(json, News.class);

                    // Items are appended after the existing rows, keeping the server's order.
                    for (int k = 0; k < news.data.size(); k++) {
                        newLists.add(news.data.get(k));
                    }

                    // A page with no items changes nothing in the list or the adapter.
                    if (news.data.size() > 0) {
                        // The first non-empty page creates the adapter from newLists. Every later
                        // page just notifies it.
                        if (adapter == null) {
                            adapter = new NewsListAdapter(EllipsisApplication.getContext(), newLists);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    }
                } else if (currentPage > 1) {
                    // A failed load-more leaves its page to the next one.
                    currentPage--;
                }
                super.handleMessage(msg);
            }
        });

        connectService.start();

    }

}
