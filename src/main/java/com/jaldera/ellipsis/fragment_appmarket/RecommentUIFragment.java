/*
 * Shows recommended apps as a list that grows one page at a time, under a header holding an
 * auto-advancing image banner with position dots and four entries that open FlowSongActivity.
 * onCreateView resets the paging state, builds the header and list, starts the banner and requests
 * page 1. Pull-up load-more on the XRefreshView raises the page number and requests again. Each
 * reply reaches a Handler that parses the JSON with Gson, appends the items to appMarketItems and
 * passes a what code to a second handler, which shows the items or hides the loading view. The
 * banner keeps turning through a Handler that reposts itself every 5 seconds until onDestroyView
 * removes it.
 */
package com.jaldera.ellipsis.fragment_appmarket;

import android.content.Intent;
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
import com.google.gson.Gson;
import com.jalvilin.ui.activity.FlowSongActivity;
import com.jaldera.ellipsis.adapter.AppMarketAdapter;
import com.jalvilin.entity.AppInfo;
import com.jalvilin.entity.AppMarketItem;
import com.jaldera.ellipsis.util.network.ConnectService;
import com.jalvilin.ui.view.pager.DecoratorViewPager;
import com.jalvilin.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐
 *
 */
public class RecommentUIFragment extends Fragment implements View.OnClickListener{

	private DecoratorViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private LinearLayout mDotLayout;
	private ListView mlistview;
	private XRefreshView refreshView;
	private AppInfo appInfo;
	private AppMarketAdapter appMarketAdapter;
	private LinearLayout loading;
	private View header;
	/**
	 * Page number sent with each request, starting at 1; load-more raises it before asking, and a
	 * failed reply lowers it again.
	 */
	private int page=1;
	/**
	 * Base request; getResource appends "&page=" and the page number, so page 3 is requested as
	 * path + "&page=3".
	 */
	String path="http://api.flowmarket.example/1.b.1/apps/recommend?limit=15";
	/**
	 * Items from every page loaded so far, in arrival order; this list is handed to the adapter
	 * when the adapter is made.
	 */
	private List<AppMarketItem> appMarketItems=new ArrayList<>();
	private Button mDownload;
	private TextView app_name;
	private TextView app_info;
	private ImageView ad_image;
	
	/**
	 * The four header entries; each is a click target handled in onClick.
	 */
	LinearLayout songFlow;
	LinearLayout wanmian;
	LinearLayout xiasong;
	LinearLayout xiamian;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.item_app_recommet, container,false);
		// A recreated view starts again from the first page, with an adapter of its own.
		appMarketItems.clear();
		appMarketAdapter=null;
		page=1;
		// initview must come first, because initData, setListener and the reply handlers all use
		// the views it finds.
		initview(rootView);
		
		initData();
		
		setListener();
		
		initViewRefesh(rootView);
		
		getResource();
		return rootView;
	}

	private void initview(View v) {
		// The header is inflated with no parent and added as a list header, so the banner and
		// entries scroll with the rows; it is added before addView sets any adapter.
		header=LayoutInflater.from(getActivity()).inflate(R.layout.app_recommet_table, null);
		songFlow= (LinearLayout) header.findViewById(R.id.songflow);
		songFlow.setOnClickListener(this);
		wanmian= (LinearLayout) header.findViewById(R.id.wanmian);
		wanmian.setOnClickListener(this);
		xiasong= (LinearLayout) header.findViewById(R.id.xiasong);
		xiasong.setOnClickListener(this);
		xiamian= (LinearLayout) header.findViewById(R.id.xiamian);
		xiamian.setOnClickListener(this);
		
		
		refreshView= (XRefreshView) v.findViewById(R.id.custom_view);
		mViewPager = (DecoratorViewPager) header.findViewById(R.id.vp_home);
		mDotLayout = (LinearLayout) header.findViewById(R.id.dot_layout);
		mlistview=(ListView) v.findViewById(R.id.list);
		mlistview.addHeaderView(header);
		mViewPager.setNestedpParent((ViewGroup) mViewPager.getParent().getParent());
		loading= (LinearLayout) v.findViewById(R.id.loading);
		// Stays visible until a reply ends it through the second handler.
		loading.setVisibility(View.VISIBLE);
		setref();
		
	}
	
	
	
	private void setref() {
		// Only pull-up loading is enabled; onRefresh merely stops the refresh animation after 2000
		// ms.
		refreshView.setPullRefreshEnable(false);
		refreshView.setPullLoadEnable(true);
		refreshView.setAutoRefresh(false);
		
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshView.stopRefresh();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				page++;
				getResource();
			}

			@Override
			public void onRelease(float direction) {
				super.onRelease(direction);
			}
		});
	}
	
	public void initViewRefesh(View v){
		
	}

	

	//获取网络资源
		private void getResource() {
			new ConnectService(getActivity(), path+"&page="+page, new Handler(){
				public void handleMessage(android.os.Message msg) {
					// Ends the load-more footer on every reply, success or not, so the next pull
					// can start.
					refreshView.stopLoadMore();
					// 1 means a reply whose obj is the JSON text; anything else is forwarded as 2,
					// which ends the loading view.
					if(msg.what==1){
						Gson gson=new Gson();
						
						String result=(String) msg.obj;
						appInfo=gson.fromJson(result, AppInfo.class);
						// Items accumulate across pages; an empty or unreadable page only shows a toast.
						if(appInfo!=null&&appInfo.data.size()>0){
							appMarketItems.addAll(appInfo.data);
							handler.sendEmptyMessage(1);
						}else{
							Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(2);
						}
					}else{
						// The failed page is asked again by the next load-more.
						page--;
						handler.sendEmptyMessage(2);
					}
					
					super.handleMessage(msg);
				};
			}).start();
			
		}
	
		/**
		 * Second stage of a reply: what 1 shows the items now in appMarketItems, and what 2 only
		 * hides the loading view.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					addView();
				} else if (msg.what ==2) {
					loading.setVisibility(View.GONE);
				}
			
			}

		};
	private void addView() {
		// Hidden once a non-empty page has arrived (what 2 hides it when none did).
		loading.setVisibility(View.GONE);
		if(appMarketItems.size()>0){
			// The adapter is made for the first non-empty page and then kept, so later pages only
			// notify it; onCreateView nulls it so that a new view gets its own.
			if(appMarketAdapter==null){
				appMarketAdapter=new AppMarketAdapter(appMarketItems, getActivity());
				mlistview.setAdapter(appMarketAdapter);
			}else{
				appMarketAdapter.notifyDataSetChanged();
			}
		}
		
		
	}

	/**
	 * Banner images; list.length sets both the number of dots and the modulo that maps a pager
	 * position to a dot.
	 */
	int[] list = { R.drawable.gam_image1, R.drawable.gam_image2};
	private void initData() {
		// 添加小圆点提示
		initDots();

		// ViewPager展示图片
		mViewPagerAdapter = new ViewPagerAdapter(list, getActivity());
		// Integer.MAX_VALUE / 2 is 1073741823, and its remainder by list.length (2) is 1, so the
		// pager starts at 1073741822, a multiple of list.length, which puts image 0 and dot 0
		// first.
		mViewPager.setAdapter(mViewPagerAdapter);
		// 让ViewPager滚动到一个比较靠中间位置
		mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % list.length));
		// 自动滚动
		mMyHandler.sendEmptyMessageDelayed(0, 5000);
		// 重置介绍和点的信息
		updateIntroAndDot();

	}

	/**
	 * 初始化小圆点
	 */
	private void initDots() {
		for (int i = 0; i < list.length; i++) {
			// 创建小圆点
			View view = new View(getActivity());
			// 指定小圆点宽高
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(8, 8);
			// Dots are 8 by 8 pixels and spaced 5 pixels apart, with no margin before the first.
			if (i != 0) {
				layoutParams.leftMargin = 5;// 指定与左侧圆点的左边距
			}
			// 传递布局参数到当前view对象
			view.setLayoutParams(layoutParams);
			// selector_dot draws each dot according to its enabled state, which updateIntroAndDot
			// sets.
			view.setBackgroundResource(R.drawable.selector_dot);// 指定背景
			// 添加view到线性布局上
			mDotLayout.addView(view);
		}
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Fires for every selected position, whether the user swiped or the banner timer
				// advanced it.
				Log.e("Activity", "position: " + position);
				updateIntroAndDot();
			}
		});
	}
	
	/**
	 * 更新小点
	 */
	private void updateIntroAndDot() {
		// 根据当前位置信息,更新相应位置小点为选中
		int currentPage = mViewPager.getCurrentItem() % list.length;
		// 循环设置小点的选中状态
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			// 根据索引值获取到对应的小点.
			View view = mDotLayout.getChildAt(i);
			// Only the dot for currentPage is enabled; e.g. position 1073741825 % 2 = 1 enables
			// the second dot.
			view.setEnabled(i == currentPage);
		}
	}

	/**
	 * Each message moves the banner on one position and posts the next one for 5000 ms later, so a
	 * single message keeps the cycle going; initData posts the first.
	 */
	private Handler mMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新到下一页
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			// 继续发消息
			mMyHandler.sendEmptyMessageDelayed(0, 5000);
		};
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the banner's cycle with its view; the next view starts its own.
		mMyHandler.removeMessages(0);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each entry opens FlowSongActivity with its own path, trigger, at and title extras; the
		// two download entries share a path and differ only in at and title.
		switch (v.getId()) {
		case R.id.songflow:
			intent = new Intent(getActivity(),FlowSongActivity.class);
			intent.putExtra("path", "http://api.flowmarket.example/1.b.1/categories/app?parentId=2");
			intent.putExtra("trigger", "use");
			intent.putExtra("at", "free");
			intent.putExtra("title", "使用免流量");
			getActivity().startActivity(intent);

			break;
		case R.id.wanmian:
			intent = new Intent(getActivity(),FlowSongActivity.class);
			intent.putExtra("path", "http://api.flowmarket.example/1.b.1/categories/app?parentId=1");
			intent.putExtra("trigger", "use");
			intent.putExtra("at", "free");
			intent.putExtra("title", "玩游戏免流量");
			getActivity().startActivity(intent);
			break;
		case R.id.xiasong:
			intent = new Intent(getActivity(),FlowSongActivity.class);
			intent.putExtra("path", "http://api.flowmarket.example/1.b.1/categories/app");
			intent.putExtra("trigger", "download");
			intent.putExtra("at", "give");
			intent.putExtra("title", "下载送流量");
			getActivity().startActivity(intent);
			break;
		case R.id.xiamian:

			intent = new Intent(getActivity(),FlowSongActivity.class);
			intent.putExtra("path", "http://api.flowmarket.example/1.b.1/categories/app");
			intent.putExtra("trigger", "download");
			intent.putExtra("at", "free");
			intent.putExtra("title", "下载免流量");
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}
	}

	
}
