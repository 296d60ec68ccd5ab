/*
 * Shows a two-image auto-rotating banner and, below it, a scrollable strip of category tabs tied
 * to a pager of category pages. onCreateView starts the banner and requests the category list. The
 * reply is parsed into appCategorys, and handler's what 1 then builds one RadioButton per category
 * and sets TabFragmentPagerAdapter, which makes one ItemFragment per category. The tabs and the
 * pager follow each other: selecting a page clicks its tab, and checking a tab slides the
 * indicator, switches the page and scrolls the strip.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppCataegory;
import com.jalvilin.entity.AppCategoryItem;
import com.jalvilin.ui.adapter.ViewPagerAdapter;
import com.jalvilin.ui.widget.SyncHorizontalScrollView;
import com.jalvilin.util.network.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;

public class SofUIFragment extends Fragment {
    private LayoutInflater mInflater;
    private View mView;
    private Button mDownload;
    private ImageView ad_image;
    private TextView app_name;
    private TextView app_info;
    /**
     * 自动轮播显示的view
     */
    ViewPager mViewPager;
    /**
     * 轮播图片的dot
     */
    private LinearLayout mDotLayout;

    /**
     * Set in initDot to one sixth of the screen width, e.g. 180 pixels on a 1080-pixel screen;
     * each tab is this width plus 15 pixels.
     */
    private int indicatorWidth;
    private ViewPagerAdapter mViewPagerAdapter;
    ViewPager mpViewPager;
    SyncHorizontalScrollView mHsv;
    private RelativeLayout rl_nav;
    private ImageView iv_nav_left;
    ImageView iv_nav_indicator;
    RadioGroup rg_nav_content;
    public AppCataegory appCategorys;
    private TabFragmentPagerAdapter mAdapter;

    /**
     * Advances the banner one page and reposts itself every 5000 ms. onDestroyView removes the
     * pending message, and initData starts a new chain for the next view.
     */
    Handler mMyHandler = new Handler() {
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

    /**
     * The indicator's current x offset. It is the start point of the next slide and becomes the
     * checked tab's left edge after each move.
     */
    int currentIndicatorLeft = 0;
    private String Categorypath = "http://m.appstore.example/1.b.1/categories/app?parentId=2";
    /**
     * what == 1 means appCategorys has been parsed; the tabs and pages are built from its data,
     * unless the reply was empty or the fragment has left its activity.
     */
    Handler handler = new Handler() {
        // The checks skip building tabs when the reply parsed to nothing or the fragment has
        // already left its activity, since initDot needs both appCategorys and the activity.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && appCategorys != null && getActivity() != null) {
                initDot(appCategorys.data);
            } else if (msg.what == 2) {

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_app_so, container, false);
        initview(view);
        initData();
        setListener();
        setListenerProject();
        getCtegory();
        return view;
    }

    private void getCtegory() {
        // Only flag 1 is parsed, and the result reaches the views only through the message to
        // handler. Errors are only printed, so no tabs appear in that case.
        OkHttpClientManager.getAsyn(Categorypath, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int flag) {
                if (flag == 1) {
                    Gson gson = new Gson();
                    appCategorys = gson.fromJson(response, AppCataegory.class);
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    private void setListenerProject() {
        mpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Clicking the tab of the newly selected page checks it, which runs
                // onCheckedChanged; that sets the pager to the page it is already on.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > arg0) {
                    ((RadioButton) rg_nav_content.getChildAt(arg0)).performClick(); //执行RadioButton被选中的事件
                }
            }
        });
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This works because initNavigationHSV gives each tab an id equal to its index, so
                // checkedId is also the child index and the pager position.
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = null;
                    // Slides from currentIndicatorLeft to the checked tab's left edge in 100 ms.
                    // Fill-after keeps the indicator drawn there, because its layout position
                    // itself never changes.
                    animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(),
                            0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
            /*
             * TranslateAnimation有个等效方法setFillAfter(boolean)
             * setFillBefore(boolean)的方法，setFillAfter() 控件保持在动画执行完毕后的状态
             */
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    iv_nav_indicator.startAnimation(animation);
                    //点击某个按钮 就跳转到相应的页面
                    mpViewPager.setCurrentItem(checkedId);

                    currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
                    // Tabs 0 and 1 scroll the strip back to its start. A later tab scrolls so that
                    // its left edge, measured from the first tab, sits at the strip's left; for
                    // example, with 195-pixel tabs starting at 0, tab 3 scrolls to 585.
                    mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) - ((RadioButton) rg_nav_content.getChildAt(0)).getLeft(), 0);

                }
            }
        });
    }

    /**
     * Must run only after appCategorys is set, because the pager adapter's getCount and getItem
     * read appCategorys.data.
     */
    final void initDot(List<AppCategoryItem> category) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        indicatorWidth = dm.widthPixels / 6;

        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
        iv_nav_indicator.setLayoutParams(cursor_Params);
        mHsv.setSomeParam(rl_nav, iv_nav_left, getActivity());

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initNavigationHSV(category);

        mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        mpViewPager.setAdapter(mAdapter);

    }

    private void initNavigationHSV(List<AppCategoryItem> category) {
        // Existing tabs are removed first, so building again replaces the strip instead of adding
        // to it.
        rg_nav_content.removeAllViews();
        for (int i = 0; i < category.size(); i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.text_nav_radiogroup_item, null);
            // The id doubles as the tab index, which onCheckedChanged relies on.
            rb.setId(i);
            rb.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth + 15, LinearLayout.LayoutParams.MATCH_PARENT));
            rb.setText(category.get(i).categoryName);
            rg_nav_content.addView(rb);
        }
    }

    private void initData() {
        // 初始化dots
        initDots();
        // 创建ViewPagerAdapter并设置
        mViewPagerAdapter = new ViewPagerAdapter(list, getActivity());
        // The start position below works out to 1073741822, an even number, so the banner opens on
        // the first image with dot 0 enabled.
        mViewPager.setAdapter(mViewPagerAdapter);
        // 把ViewPager设置为默认选中Integer.MAX_VALUE / 2，从十几亿次开始轮播图片，达到无限轮播的目的
        mViewPager.setCurrentItem((Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2)
                % list.length);
        // 发送延时5秒消息，这样可以让Handler一直发送延时消息，达到图片一直轮播的目的
        mMyHandler.sendEmptyMessageDelayed(0, 5000);

        // 更新dot状态
        updateIntroAndDot();
    }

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

    final void updateIntroAndDot() {
        int currentItem = mViewPager.getCurrentItem();
        // With two images, an odd position enables the second dot and an even one enables the
        // first.
        int disPosition = currentItem % list.length;

        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            View view = mDotLayout.getChildAt(i);
            boolean isEnabled = i == disPosition ? true : false;
            view.setEnabled(isEnabled);
        }
    }

    private void initview(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vp_home);
        mDotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
        rl_nav = (RelativeLayout) view.findViewById(R.id.rl_nav);
        mHsv = (SyncHorizontalScrollView) view.findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) view.findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) view.findViewById(R.id.iv_nav_indicator);
        iv_nav_left = (ImageView) view.findViewById(R.id.iv_nav_left);
        mpViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // 停止轮播，新的视图在initData里重新开始
        mMyHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public static final String ARGUMENTS_NAME = "arg";


    String apppath = "http://m.appstore.example/1.b.1/apps/index?limit=15&categoryId=";

    /**
     * 为每个分类创建对应的ItemFragment页面
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Each page gets "type" set to "1" and, under ARGUMENTS_NAME, apppath with the
            // category's id appended; for example, a categoryId of 7 makes the URL end in
            // categoryId=7.
            Fragment fragment = new ItemFragment();
            Bundle args = new Bundle();
            args.putString("type", "1");
            args.putSerializable(ARGUMENTS_NAME, apppath + appCategorys.data.get(position).categoryId);
            fragment.setArguments(args);
            return fragment;

        }

        @Override
        public int getCount() {
            // The page count equals the category count, which matches one tab per category.
            return appCategorys.data.size();
        }


    }
}
