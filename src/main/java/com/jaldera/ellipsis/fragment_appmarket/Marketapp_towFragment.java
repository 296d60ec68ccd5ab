/*
 * Builds a tab screen in which a horizontal row of radio buttons and a ViewPager stay in step.
 * Selecting a page clicks the matching button, and checking a button slides an indicator under it,
 * turns the pager and scrolls the row. init fills the static titlebar list with five titles, "ds0"
 * to "ds4", then finds the views and creates one button per title. It then attaches a pager
 * adapter whose page count is read from that same static list, and every page is a
 * CommonUIFragment given the same argument. The views must be found before initView and
 * setListenerProject run, since both use them.
 */
package com.jaldera.ellipsis.fragment_appmarket;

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
import com.jalvilin.ui.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class Marketapp_towFragment extends BaseFragment{
	private View mView;
	public static final String ARGUMENTS_NAME = "arg";
	private SyncHorizontalScrollView mHsv;
	private ViewPager mpViewPager;
	/**
	 * Static, so it is shared by every instance and read by the static adapter's getCount; each
	 * init replaces it for all instances, and it must be filled before the adapter is set on the
	 * pager.
	 */
	static List<String> titlebar;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private TabFragmentPagerAdapter mAdapter;
	/**
	 * Left edge, in pixels, where the indicator rests after its last slide; the next animation
	 * starts from here.
	 */
	private int currentIndicatorLeft = 0;
	private RelativeLayout rl_nav;
	private int indicatorWidth;
	private LayoutInflater mInflater;
	private RadioGroup rg_nav_content;
	
	@Override
	public View init(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.market_fragment, container, false);
		//获取类别
		titlebar=new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			titlebar.add("ds"+i);
		}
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
		rl_nav = (RelativeLayout)v. findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) v.findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) v.findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView)v. findViewById(R.id.iv_nav_indicator);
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
				// Clicking the button checks it, which runs onCheckedChanged below; that handler's
				// setCurrentItem then targets the page already shown, and positions with no button
				// are skipped.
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
				
				// checkedId doubles as a child index only because initNavigationHSV gives button i
				// the id i.
				if(rg_nav_content.getChildAt(checkedId)!=null){
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
							((RadioButton)rg_nav_content.getChildAt(checkedId)).getLeft(), 0f,0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					// setFillAfter keeps the indicator drawn at the animation's end, since a
					// TranslateAnimation does not move the view's layout position.
					animation.setFillAfter(true);
					// 执行位移动画
					iv_nav_indicator.startAnimation(animation);	
					mpViewPager.setCurrentItem(checkedId);
					currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
					// Scrolls the row so the checked button lands where button 2 starts: with
					// buttons w pixels wide and no gaps, checking button 4 scrolls to 4w − 2w =
					// 2w, while buttons 0 and 1 give a target of −2w.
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
			// Inflated without a parent, so its width and height are set explicitly just below.
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.text_nav_radiogroup_item, null);
			rb.setId(i);
			//设置LayoutParams布局
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth+15, LinearLayout.LayoutParams.FILL_PARENT);
			rb.setLayoutParams(params);
			// Reads the static titlebar rather than productList; init passes that same list, so
			// both match.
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

		/**
		 * FragmentPagerAdapter calls getItem only when the child fragment manager holds no
		 * fragment for that position yet.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment ft ;
				ft = new CommonUIFragment();
			Bundle args = new Bundle();
			args.putSerializable(ARGUMENTS_NAME, "ss");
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
