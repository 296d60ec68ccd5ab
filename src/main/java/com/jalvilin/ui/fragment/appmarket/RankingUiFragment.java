/*
 * Shows four ranking lists as tabs, keeping a row of radio buttons and a ViewPager in step. A page
 * change clicks the matching button, and a checked button slides the indicator under it, turns the
 * pager and scrolls the row. init fills two static lists side by side, display titles and the keys
 * sent in each page's request, then finds the views, builds one button per title and sets the
 * pager adapter. Page i is an ItemFragment given type "2" and a request address ending in "tab="
 * plus key i.
 */
package com.jalvilin.ui.fragment.appmarket;


import android.os.Bundle;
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

import com.jalvilin.R;
import com.jaldera.ellipsis.fragment.BaseFragment;
import com.jaldera.ellipsis.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 *
 */
public class RankingUiFragment extends BaseFragment{
	
	private View mView;
	public static final String ARGUMENTS_NAME = "arg";
	private SyncHorizontalScrollView mHsv;
	private ViewPager mpViewPager;
	/**
	 * Display titles; entry i pairs with titlebarKey entry i, and getCount reads this list's size.
	 * Static, so shared by all instances and replaced by each init.
	 */
	static List<String> titlebar;
	/**
	 * Keys appended to each page's request; it must hold at least as many entries as titlebar,
	 * since getItem indexes it with every position up to titlebar.size() − 1.
	 */
	static List<String> titlebarKey;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private TabFragmentPagerAdapter mAdapter;
	private int currentIndicatorLeft = 0;
	private RelativeLayout rl_nav;
	private int indicatorWidth;
	private LayoutInflater mInflater;
	private RadioGroup rg_nav_content;

	@Override
	public View init(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.item_app_ranking, container, false);
		//获取类别
		titlebar = new ArrayList<String>();
		titlebar.add("必备榜");
		titlebar.add("飙升榜");
		titlebar.add("网游榜");
		titlebar.add("热搜榜");
		titlebarKey = new ArrayList<String>();
		titlebarKey.add("require");
		titlebarKey.add("soar");
		titlebarKey.add("online");
		titlebarKey.add("search");
		// The views must be found before initView and setListenerProject use them.
		finintview(mView);
		//初始化
		initView(titlebar);
		setListenerProject();
		return mView;
	}
	
	/**
	 * 初始化控件
	 */
	private void finintview(View v) {
		rl_nav = (RelativeLayout) v.findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) v.findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) v.findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) v.findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) v.findViewById(R.id.iv_nav_left);
		mpViewPager = (ViewPager)v. findViewById(R.id.mViewPager);
	}
	

	/**
	 *设置监听
	 */
	private void setListenerProject() {
		// ViewPager的切换
		mpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Turns a page change into a button click, so the indicator and row follow swipes;
				// positions without a button are skipped.
				if(rg_nav_content!=null&&rg_nav_content.getChildCount()>position){
					((RadioButton) rg_nav_content.getChildAt(position)).performClick();					
				}
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	
		// RadioGroup的切换
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// checkedId works as a child index because initNavigationHSV calls setId(i) on
				// button i.
				if(rg_nav_content.getChildAt(checkedId)!=null){
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
							((RadioButton)rg_nav_content.getChildAt(checkedId)).getLeft(), 0f,0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					// 执行位移动画
					iv_nav_indicator.startAnimation(animation);	
					mpViewPager.setCurrentItem(checkedId);
					currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
					// Keeps the checked button where button 2 starts: with buttons w pixels wide
					// and no gaps, checking button 3 scrolls to 3w − 2w = w, while buttons 0 and 1
					// give −2w.
					mHsv.smoothScrollTo(((checkedId>1)? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft():0)+(0 )-  ((RadioButton)rg_nav_content.getChildAt(2)).getLeft(), 0);
				}
			}
		});
	}
	
	/**
	 * 初始化头标
	 * @param productList
	 */
	private void initView(List<String> productList) {
		//获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);				
		 //设置布局参数
		indicatorWidth = dm.widthPixels / 5;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		cursor_Params.width = indicatorWidth;
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);
		
		//设置
		mHsv.setSomeParam(rl_nav, iv_nav_left, getActivity());
		mInflater =(LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		initNavigationHSV(productList);

		mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
		mpViewPager.setAdapter(mAdapter);
	}
	
	private void initNavigationHSV(List<String> productList) {
		
		rg_nav_content.removeAllViews();
		for(int i = 0 ; i < productList.size() ; i++){
			// Inflated with no parent, so its layout parameters are set explicitly below.
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.text_nav_radiogroup_item, null);
			rb.setId(i);
			//设置LayoutParams布局
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth+15, LinearLayout.LayoutParams.FILL_PARENT);
			rb.setLayoutParams(params);
			rb.setText(titlebar.get(i));
			rg_nav_content.addView(rb);
			
		}		
	
		
	}
	
	/**
	 * ViewPager适配器
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		
		public  TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for that position.
			Fragment ft ;
				ft = new ItemFragment();
			Bundle args = new Bundle();
			args.putString("type", "2");
			// For example, position 1 appends the key "soar".
			args.putSerializable(ARGUMENTS_NAME, "http://api.flowmarket.example/1.b.1/apps/sort?tab="+titlebarKey.get(position));
			ft.setArguments(args);
			return ft;
		}

		@Override
		/**
		 * 获长片得数
		 */
		public int getCount() {
			return titlebar.size();
		}

	}

	@Override
	public void initWidget() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onNetChange() {
		
	}

	@Override
	public void widgetClick(View v) {
		
	}
}
