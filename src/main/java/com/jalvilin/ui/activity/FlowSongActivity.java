/*
 * Shows apps in pages, one per category, with a scrolling radio-button tab bar kept in step with a
 * ViewPager. onCreate reads the title, category URL and other extras, then getCtegory fetches the
 * category list asynchronously. The response is parsed with Gson into appCategorys, and a message
 * to handler triggers initView, which builds one tab per category and attaches the pager adapter.
 * Each page is an ItemFragment given the apps URL with its category id appended. Swiping a page
 * clicks the matching tab, and a tab change moves the indicator, scrolls the bar and selects the
 * page.
 */
package com.jalvilin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppCataegory;
import com.jalvilin.entity.AppCategoryItem;
import com.jalvilin.ui.fragment.appmarket.AppManageBaseFragment;
import com.jalvilin.ui.fragment.appmarket.ItemFragment;
import com.jalvilin.ui.widget.SyncHorizontalScrollView;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 按分类分页展示应用列表
 */
public class FlowSongActivity extends BaseActivity {

	private SyncHorizontalScrollView mHsv;

	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	/**
	 * One sixth of the screen width, set in initView; each tab is this width plus 15 pixels.
	 */
	private int indicatorWidth;
	/**
	 * Left x of the last selected tab, used as the start point of the next indicator animation.
	 */
	private int currentIndicatorLeft = 0;
	private LayoutInflater mInflater;
	private TabFragmentPagerAdapter mAdapter;
	private ViewPager mpViewPager;
	private RelativeLayout rl_nav;
	private TextView title,manage;
	/**
	 * Null until the category request succeeds; the adapter reads it, which is why the adapter is
	 * only created after the response.
	 */
	public AppCataegory appCategorys;
	/**
	 * Apps URL ending in categoryId=, to which each page's category id is appended.
	 */
	String apppath = "";
	public String pathCategory="";
	public String trigger="";
	public String at="";
	String titleres = "";
	public static final String ARGUMENTS_NAME = "arg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_miansong);
		// The starting intent must carry extras; title, path, trigger and at are read from them as
		// strings.
		titleres = (String) getIntent().getExtras().get("title");
		pathCategory = (String) getIntent().getExtras().get("path");
		trigger = (String) getIntent().getExtras().get("trigger");
		at = (String) getIntent().getExtras().get("at");
		apppath="http://api.example/1.b.1/apps/index?limit=15"+"&categoryId=";
		
		// Views are bound before the request starts, because the response path builds tabs into
		// them.
		finintview();
		getCtegory();
		setListenerProject();

	}
	@SuppressLint("HandlerLeak")
	private void getCtegory() {

		OkHttpClientManager.getAsyn(pathCategory,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response, int status) {
						// Only status 1 is parsed; errors and other statuses leave the screen with
						// no tabs and no pages.
						if (status == 1) {
							Gson gson = new Gson();
							appCategorys = gson.fromJson(response, AppCataegory.class);
							// Hands off to handler, created on the activity's thread, so initView
							// touches the views on that thread.
							handler.sendEmptyMessage(1);
						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				initView(appCategorys.data);
			} else {
			}
		}

	};

	private void finintview() {
		title=(TextView)findViewById(R.id.title);
		title.setText(titleres);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		mpViewPager = (ViewPager) findViewById(R.id.mViewPager);
		manage=(TextView)findViewById(R.id.manage);
		manage.setVisibility(View.VISIBLE);
		manage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(FlowSongActivity.this,AppManageBaseFragment.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化Navigation，ViewPagerAdapter，ViewPager
	 * 
	 * @param productList
	 */
	private void initView(List<AppCategoryItem> productList) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide screen gives a 180-pixel indicator and 195-pixel tabs.
		indicatorWidth = dm.widthPixels / 6;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		iv_nav_indicator.setLayoutParams(cursor_Params);

		mHsv.setSomeParam(rl_nav, iv_nav_left, this);

		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV(productList);

		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mpViewPager.setAdapter(mAdapter);
	}

	/**
	 * 初始化Navigation
	 * 
	 * @param productList
	 */

	private void initNavigationHSV(List<AppCategoryItem> productList) {
		// Clearing first keeps tabs from piling up if this runs again. Each button's id is its
		// index, which the checked-change listener uses as both the child index and the page
		// number.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < productList.size(); i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.text_nav_radiogroup_item, null);
			rb.setId(i);
			rb.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth + 15,
					LinearLayout.LayoutParams.MATCH_PARENT));
			rb.setText(productList.get(i).categoryName);
			rg_nav_content.addView(rb);
		}

	}

	/**
	 * 设置滚动监听事件
	 */
	private void setListenerProject() {

		mpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The count check skips pages with no tab; performClick checks the tab, which
				// fires the checked-change listener below.
				if (null != rg_nav_content
						&& rg_nav_content.getChildCount() > arg0) {
					((RadioButton) rg_nav_content.getChildAt(arg0))
							.performClick();
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						if (rg_nav_content.getChildAt(arg1) != null) {
							// Slides the indicator from the previous tab's left edge to the new
							// one's over 100 ms, and fillAfter keeps it there.
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content.getChildAt(arg1))
											.getLeft(), 0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);
							iv_nav_indicator.startAnimation(animation);
							mpViewPager.setCurrentItem(arg1);
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(arg1)).getLeft();
							// For tab index 2 and above, the target is the chosen tab's left minus
							// the first tab's left; for the first two tabs, it is minus the first
							// tab's left. For example, with 195-pixel tabs starting at 0, tab 3
							// scrolls to 585.
							mHsv.smoothScrollTo(
									(arg1 > 1 ? ((RadioButton) rg_nav_content
											.getChildAt(arg1)).getLeft() : 0)
											- ((RadioButton) rg_nav_content
													.getChildAt(0)).getLeft(),
									0);
						}
					}
				});
	}

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Builds a new ItemFragment with type "1" and its category's apps URL under
			// ARGUMENTS_NAME; FragmentPagerAdapter calls this only when it holds no fragment for
			// that position.
			Fragment ft = new ItemFragment();
			Bundle args = new Bundle();
			args.putString("type", "1");
			args.putSerializable(ARGUMENTS_NAME, apppath+appCategorys.data.get(position).categoryId);
			ft.setArguments(args);
			
			return ft;
		}

		@Override
		public int getCount() {
			// One page per category, matching the tabs built in initNavigationHSV.
			return appCategorys.data.size();
		}

	}

	/**
	 * Closes the screen; the View parameter lets it be wired as a click handler.
	 */
	public void back(View v) {
		finish();
	}
	@Override
	public void initWidget() {
		
	}

	@Override
	public void widgetClick(View v) {
		
	}

}
