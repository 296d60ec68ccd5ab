/*
 * Shows news category 3 as a swipeable strip of at most four top stories heading a paged list that
 * is refreshed by pulling down and extended by pulling up. getTopResource fills the strip once
 * from initData, while getBottomResource serves refresh, load-more and network retries, each with
 * its own Handler for the reply. A Handler treats msg.what 1 as success and reads the JSON from
 * msg.obj with Gson. newLists and currentPage are shared by those paths and decide what the list
 * shows and what is asked next. Tapping an item opens it in NewsActivity, recording the app's
 * traffic first on mobile data.
 */
package com.jalvilin.ui.fragment.news;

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

/**
 * 新闻--娱乐
 */
public class NewsEntertainmentFragment extends BaseFragment {
    private static final String TAG = "NewsMediaFragment";
    /**
     * Reset to 1 by refresh, raised by load-more before its request, lowered again when a
     * load-more past page 1 fails.
     */
    private int currentPage = 1;
    private XRefreshView refreshView;
    private ViewPager viewPager;
    private ListView listView;
    private NewsListAdapter adapter;
    /**
     * Top stories for the strip, replaced whole by each successful reply.
     */
    private List<News.NewsItem> headLists;
    /**
     * Every list item so far in arrival order; NewsListAdapter is built from it once and then told
     * of later additions.
     */
    private List<News.NewsItem> newLists;
    private Activity mActivity;
    private View mView;
    private LinearLayout loading;
    private View header;
    private String topPath, bottomPath;

    private int loadState = 0;//判断是否加载出了数据，0没有加载出来数据
    private int categoryId = 3;//新闻分类ID

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same news_games_fragment layout; mView is read by initWidget for its lookups,
        // so init must come first.
        mView = inflater.inflate(R.layout.news_games_fragment, container, false);
        return mView;
    }

    @Override
    public void initWidget() {
        // Makes onNetChange fire on network changes until onDestroyView takes the fragment out
        // again.
        NetBroadcastReceiver.mListeners.add(this);
        mActivity = getActivity();
        headLists = new ArrayList<>();
        newLists = new ArrayList<>();
        // The strip is inflated with no parent and then attached as the list's header, so it
        // scrolls away with the items.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.image_turn, null);
        refreshView = (XRefreshView) mView.findViewById(R.id.refreshable_game_view);
        listView = (ListView) mView.findViewById(R.id.news_list);
        viewPager = (ViewPager) header.findViewById(R.id.image_carousel_scrollview);
        loading = (LinearLayout) mView.findViewById(R.id.loading);
        // The header is attached before any adapter exists; getBottomResource sets the adapter
        // later.
        listView.addHeaderView(header);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The carousel header takes list position 0, so position 1 maps to newLists index
                // 0; a tap on the header opens nothing.
                if (position == 0) return;
                News.NewsItem item = newLists.get(position - 1);
                NetworkInfo info = MainActivity.connManager.getActiveNetworkInfo();
                // On mobile data only, received plus sent bytes for the package's uid are saved in
                // ConstantData.flowBegin; 80000 in and 20000 out store 100000.
                if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {

                    try {
                        PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.jalvilin", 0);
                        int uid = packageInfo.applicationInfo.uid;
                        long recevice = TrafficStats.getUidRxBytes(uid);
                        long send = TrafficStats.getUidTxBytes(uid);
                        long all = recevice + send;
                        Log.i("flowNews", "开始时的流量为" + all);
                        ConstantData.flowBegin = all;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }

                Intent intent = new Intent(mActivity, NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("news", item);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        setref();

    }

    @Override
    public void initData() {
        // The list is not loaded here but by the refresh listener or onNetChange.
        getTopResource();
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onNetChange() {

        Log.i(TAG, "网络变化");
        // Retries happen only while loadState is 0, i.e. before any list page has succeeded, and
        // ask for the current page.
        if (loadState == 0) {
            Log.i(TAG, "重新获取数据");
            if (loadState == 0) {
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


    /**
     * Pull-down and pull-up both end in getBottomResource; its type argument decides which spinner
     * the reply stops.
     */
    private void setref() {
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoRefresh(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the request keeps stale rows off screen and lets
                // page 1 fill an empty list.
                currentPage = 1;
                newLists.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getBottomResource(1);
            }

            @Override
            public void onLoadMore() {
                // getBottomResource builds its address from currentPage, so it is raised first:
                // page 1 becomes a request for page 2, and a failure sets it back to 1.
                currentPage++;
                getBottomResource(0);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });
    }

    //获取头部资源
    private void getTopResource() {
        topPath = "http://m.news-app.example/1.b.1/news/index?page=1&tab=top&categoryId=" + categoryId;
        Log.i(TAG, topPath);
        new ConnectService(mActivity, topPath, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // On any other msg.what the current strip stays as it is.
                if (msg.what == 1) {
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    News news = gson.fromJson(json, News.class);
                    headLists = news.data;
                    ArrayList<View> viewArrayList = new ArrayList<>();
                    // The loop stops after four views however many top items arrive; each is given
                    // the full display width.
                    for (int i = 0; i < headLists.size(); i++) {
                        ImageTitemFrameLayout viewLayout = new ImageTitemFrameLayout(mActivity);
                        viewLayout.setWidth(mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth());
                        viewLayout.setNewsInfo(headLists.get(i));
                        Log.i("AdId", "AdId=" + headLists.get(i).getAdId());
                        viewArrayList.add(viewLayout);
                        if (viewArrayList.size() == 4) {
                            break;
                        }
                    }
                    // Clearing the pager and setting a new adapter makes a later reply replace the
                    // strip.
                    viewPager.removeAllViews();
                    MYViewPagerAdapter adapter = new MYViewPagerAdapter();
                    adapter.setViews(viewArrayList, viewPager);
                    viewPager.setAdapter(adapter);
                }
                super.handleMessage(msg);
            }
        }

        ).start();
    }

    //获取底部资源
    private void getBottomResource(final int type) {
        // type is 0 for load-more and network retries, 1 for pull-down refresh.
        bottomPath = "http://m.news-app.example/1.b.1/news/index?page=" + currentPage + "&categoryId=" + categoryId;
        Log.i(TAG, bottomPath);
        new ConnectService(mActivity, bottomPath, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The spinner closes on every reply, successful or not.
                if (type == 0) {
                    refreshView.stopLoadMore();
                } else {
                    refreshView.stopRefresh();
                }
                // Any response, failed or not, swaps the loading view for the list, so that it can be
                // pulled again.
                loading.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                if (msg.what == 1) {
                    // From now on onNetChange no longer reloads.
                    loadState = 1;
                    String json = (String) msg.obj;
                    Gson gson = new Gson();
                    News news = gson.fromJson(json, News.class);
                    // New items go after the ones already shown, so pages appear in request order.
                    for (int i = 0; i < news.data.size(); i++) {
                        newLists.add(news.data.get(i));
                    }
                    // An empty page leaves the screen as it is; the first non-empty one creates
                    // the adapter, later ones only notify it.
                    if (news.data.size() > 0) {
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
        }

        ).start();
    }


}
