/*
 * Shows the news list for category 4: one request fills the list header's carousel, and paged
 * requests fill the list below it. initData starts only the carousel request. List pages come from
 * getBottomResource, which the refresh listener calls and which onNetChange calls until a first
 * page has loaded. getBottomResource appends each page to newLists, which NewsListAdapter shows,
 * while currentPage and loadState are shared by the listener, the network callback and the
 * response handlers. Tapping an item on mobile data records the app's traffic counters and then
 * opens NewsActivity with that item.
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
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.constant.Data;
import com.jalvilin.entity.News;
import com.jalvilin.receiver.NetBroadcastReceiver;
import com.jalvilin.ui.activity.MainActivity;
import com.jalvilin.ui.activity.NewsActivity;
import com.jalvilin.ui.adapter.MYViewPagerAdapter;
import com.jalvilin.ui.adapter.NewsListAdapter;
import com.jalvilin.ui.fragment.BaseFragment;
import com.jalvilin.ui.widget.ImageTitemFrameLayout;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * News list for category 4: a carousel of up to four top items in the list header, and below it a
 * paged list that grows with pull-to-refresh and load-more.
 */
public class NewsSportsFragment extends BaseFragment{

    private static final String TAG = "NewsMediaFragment";
    private View header;//首页header
    private LinearLayout loading;
    /**
     * Page number put into the list URL. Pull-down resets it to 1 and load-more raises it by one.
     * A failed load lowers it by one again, but never below 1.
     */
    private  int currentPage = 1;//当前页数
    /**
     * Set to 1 by the first list answer that passes the code check, and never reset. While it is
     * 0, onNetChange requests currentPage.
     */
    private  int loadState = 0; //加载状态，0为未加载
    private NewsListAdapter adapter;//新闻列表适配器

    /**
     * headLists holds the last carousel answer. newLists backs the list adapter: the header takes
     * list position 0, so newLists[n] sits at position n+1.
     */
    private List<News.NewsItem> headLists,newLists;
    private ListView listView;
    private ViewPager viewPager;
    private Activity mActivity;

    private String topPath,bottomPath;
    private XRefreshView refreshView;
    private View mView;

    /**
     * Sent as the categoryId query parameter in both the carousel URL and the list URL.
     */
    private int categoryId = 4;

    @Override
    public void onNetChange() {
        Log.i(TAG, "网络变化");
        // Only while no list page has loaded does a network change fetch currentPage. It is
        // appended as a load-more, so the load-more indicator is the one stopped.
        if(loadState ==0 ){
            Log.i(TAG,"重新获取数据");
            if(loadState == 0){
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
        mView = inflater.inflate(R.layout.news_games_fragment,container,false);
        return mView;
    }

    @Override
    public void initWidget() {
        // Registered once per view creation, and paired with the removal in onDestroyView.
        NetBroadcastReceiver.mListeners.add(this);
        mActivity = getActivity();
        headLists = new ArrayList<News.NewsItem>();
        newLists = new ArrayList<News.NewsItem>();
        // Inflated without a parent and added as the list header before any adapter is set, which
        // older ListView versions require.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.image_turn,null);
        refreshView = (XRefreshView) mView.findViewById(R.id.refreshable_game_view);
        listView = (ListView)mView.findViewById(R.id.news_list);
        viewPager = (ViewPager) header.findViewById(R.id.image_carousel_scrollview);
        loading = (LinearLayout)mView.findViewById(R.id.loading);
        listView.addHeaderView(header);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is newLists[0], so item n maps to newLists[n-1]; a tap on the
                // header (position 0) opens nothing.
                if (position == 0) return;
                News.NewsItem newsItem = newLists.get(position-1);
                NetworkInfo networkInfo = MainActivity.connManager.getActiveNetworkInfo();
                // Only on mobile data are the app uid's received and sent bytes summed into
                // Data.flowBegin, for example 1200 + 300 = 1500. On other networks, or with no
                // active network, Data.flowBegin keeps its earlier value. If the package lookup
                // fails, only the stack trace is printed and the item still opens.
                if (networkInfo != null && networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
                    try {
                        PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.jalvilin",0);
                        int uid = packageInfo.applicationInfo.uid;

                        long received = TrafficStats.getUidRxBytes(uid);
                        long send = TrafficStats.getUidTxBytes(uid);

                        long total = received + send;
                        Log.i("flowNews","开始时的流量为"+total);
                        Data.flowBegin = total;

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }

                // The tapped item travels as a Serializable extra under the key "news".
                Intent intent = new Intent(mActivity, NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("news", newsItem);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        setref();
    }

    @Override
    public void initData() {
        getTopResource();
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Enables both pull-down and load-more and routes them to getBottomResource, with type 1 for a
     * refresh and type 0 for more.
     */
    private void setref(){
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoRefresh(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh starts again from page 1. The list is emptied before the request so
                // that old rows vanish at once. adapter is still null until the first non-empty
                // page.
                currentPage = 1;
                newLists.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                getBottomResource(1);
            }

            @Override
            public void onLoadMore() {
                // The next page is requested. If it fails, the response handlers take currentPage
                // back down.
                currentPage = currentPage + 1;
                getBottomResource(0);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });

    }

    private void getTopResource(){
        // The carousel always asks for page 1 of the top tab.
        topPath = "http://m.portal.example/1.b.1/news/index?page=1&tab=top&categoryId="+categoryId;
        Log.i(TAG, topPath);
        OkHttpClientManager.getAsyn(topPath, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int type) {
                // A failing answer leaves the carousel as it was.
                if (type != 1) return;
                Gson gson = new Gson();
                News list = gson.fromJson(response, News.class);
                // The whole answer is kept, but the loop below stops at four views. Six items give
                // four carousel pages, and an empty answer gives none.
                headLists = list.data;
                ArrayList<View> views = new ArrayList<>();
                for(int i=0; i<headLists.size(); i++){
                    ImageTitemFrameLayout imageTitleFrameLayout = new ImageTitemFrameLayout(mActivity);
                    // Each page is set to the display's width so that it fills the screen
                    // horizontally.
                    imageTitleFrameLayout.setWidth(mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth());
                    imageTitleFrameLayout.setNewsInfo(headLists.get(i));
                    Log.i("AdId","AdId="+headLists.get(i).adId);
                    views.add(imageTitleFrameLayout);
                    if(views.size()==4)
                        break;
                }
                // Old carousel pages are removed before the new adapter takes over the same
                // ViewPager.
                viewPager.removeAllViews();
                MYViewPagerAdapter viewPagerAdapter = new MYViewPagerAdapter();
                viewPagerAdapter.setViews(views,viewPager);
                viewPager.setAdapter(viewPagerAdapter);
            }
        });
    }

    /**
     *
     * @param type 加载列表，0为继续加载，1为刷新
     */
    private void getBottomResource(final int type){

        // Built from currentPage at call time, so callers must set the page before calling.
        bottomPath = "http://m.portal.example/1.b.1/news/index?page="+currentPage+"&categoryId="+categoryId;
        Log.i(TAG, bottomPath);
        OkHttpClientManager.getAsyn(bottomPath, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // The indicator and the loading view end as after an answer, so that the user can
                // pull again, and a failed load-more leaves its page to the next one.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                loading.setVisibility(View.GONE);
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onResponse(String response, int code) {
                // type only chooses which indicator to stop: 0 stops load-more, and any other
                // value stops the pull-down refresh.
                if(type==0){
                    refreshView.stopLoadMore();
                }else{
                    refreshView.stopRefresh();
                }
                // The loading view gives way to the list with any answer. A failing answer adds
                // nothing (after a pull-down, which cleared the list, it stays empty), and a failed
                // load-more leaves its page to the next one.
                loading.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                if (code != 1) {
                    if (currentPage > 1) currentPage--;
                    return;
                }
                // Set before parsing, so from here on onNetChange makes no further request.
                loadState = 1;
                Gson gson = new Gson();
                News list = gson.fromJson(response, News.class);

                // Items are appended in server order and are not checked against rows already
                // present.
                for(int i=0; i<list.data.size(); i++)
                    newLists.add(list.data.get(i));
                // An empty page leaves the adapter untouched. If the very first answer is empty,
                // no adapter is created and the list shows only the header.
                if(list.data.size()>0){

                    if (adapter == null){
                        // Created once around the newLists object itself. Later clears and appends
                        // reach the screen through notifyDataSetChanged rather than through a new
                        // adapter.
                        adapter = new NewsListAdapter(JalvilinApplication.getContext(), newLists);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });

    }





}
