/*
 * Builds a horizontally scrolling strip of radio buttons, a sliding indicator under it and a
 * ViewPager, and keeps all three in step. init fills the static titlebar with five titles, then
 * finds the views, creates one button per title and the pager adapter, and finally wires the
 * listeners. Swiping to a page clicks the matching button. Checking a button animates the
 * indicator to it, moves the pager to that index and scrolls the strip. Button ids equal their
 * index, which is how a checked id is turned back into a child and a page.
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
import com.jalvilin.ui.fragment.BaseFragment;
import com.jalvilin.ui.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class Marketapp_towFragment extends BaseFragment{

    public static final String ARGUMENTS_NAME = "arg";

    private LayoutInflater mInflater;

    private ViewPager mpViewPager;

    private TabFragmentPagerAdapter mAdapter;

    /**
     * 自定义HSV，使其能够同步滚动
     */
    private SyncHorizontalScrollView mHsv;
    /**
     *  RadioGroup
     */
    private RadioGroup rg_nav_content;
    /**
     * One fifth of the screen width in pixels: 1080 px gives 216. The indicator uses this width,
     * and each button is 15 px wider.
     */
    private int indicatorWidth;

    private ImageView iv_nav_indicator;

    private ImageView iv_nav_left;

    private RelativeLayout rl_nav;

    /**
     * X offset where the indicator now sits. It is the start of the next slide and is updated to
     * the new button's left after each one.
     */
    private int currentIndicatorLeft = 0;
    View mView;
    /**
     * Static so the static pager adapter can read its size in getCount; init rebuilds it for each
     * new view.
     */
    static List<String> titlebar;


    @Override
    public void onNetChange() {

    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.market_fragment, container, false);
        titlebar=new ArrayList<>();
        for(int i=0;i<5;i++){
            titlebar.add("ds"+i);
        }
        // Views are found first, because initView and the listeners use them.
        finintview(mView);
        initView(titlebar);
        setListenerProject();
        return mView;
    }


    private void finintview(View v) {
        rl_nav=(RelativeLayout)v.findViewById(R.id.rl_nav);
        mHsv=(SyncHorizontalScrollView)v.findViewById(R.id.mHsv);
        rg_nav_content=(RadioGroup)v.findViewById(R.id.rg_nav_content);
        iv_nav_indicator=(ImageView)v.findViewById(R.id.iv_nav_indicator);
        iv_nav_left=(ImageView)v.findViewById(R.id.iv_nav_left);
        mpViewPager=(ViewPager)v.findViewById(R.id.mViewPager);
    }

    private void setListenerProject() {

        mpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The bounds check skips pages without a button. performClick checks that button,
                // which fires the checked-change listener below.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton) rg_nav_content.getChildAt(position)).performClick();
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId doubles as child index because initNavigationHSV set each id to its
                // index; an id with no child is ignored.
                if (rg_nav_content.getChildAt(checkedId) != null){
                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
                            ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    // A TranslateAnimation moves only the drawing, so fill-after keeps the
                    // indicator at its end point instead of snapping back.
                    animation.setFillAfter(true);
                    iv_nav_indicator.startAnimation(animation);
                    mpViewPager.setCurrentItem(checkedId);
                    currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
                    // Scrolls so the checked button sits where button 2 begins. With 231 px
                    // buttons, checking 4 gives 924 − 462 = 462. For buttons 0 and 1 the target is
                    // negative, and the scroll view stops at its start. At least three buttons are
                    // needed, or getChildAt(2) is null.
                    mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0)-((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
                }

            }
        });
    }

    private void initView(List<String> productList) {
        //获取(字体)条码宽度（屏幕宽度的1/5）
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        indicatorWidth = dm.widthPixels / 5;
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
        iv_nav_indicator.setLayoutParams(cursor_Params);
        mHsv.setSomeParam(rl_nav, iv_nav_left, getActivity());
        //获取容器，用于装载子菜单
        mInflater = (LayoutInflater) getActivity().getSystemService(
                getActivity().LAYOUT_INFLATER_SERVICE);
        initNavigationHSV(productList);
        //初始化ViewPager
        mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        mpViewPager.setAdapter(mAdapter);
    }


    /**
     * 初始化自定义HSV
     *
     * @param productList
     */
    private void initNavigationHSV(List<String> productList) {
        rg_nav_content.removeAllViews();
        RadioButton rb;
        for (int i = 0; i < productList.size(); i++) {
            rb = (RadioButton) mInflater.inflate(R.layout.text_nav_radiogroup_item, null);
            // The id equals the index, which the checked-change listener relies on to find both
            // the button and the page.
            rb.setId(i);
            rb.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth+15, LinearLayout.LayoutParams.MATCH_PARENT));
            // 设置菜单显示文字
            rb.setText(titlebar.get(i));
            rg_nav_content.addView(rb); // 将子标签放到容器中

        }

    }








    @Override
    public void initWidget() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void widgetClick(View v) {

    }


    /**
     * FragmentPagerAdapter calls getItem only when a position has no fragment yet in the manager.
     * Every page is a CommonUIFragment given "ss" under "arg".
     */
    public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {

            Fragment ft = new CommonUIFragment();
            Bundle args = new Bundle();
            args.putSerializable("arg", "ss");
            ft.setArguments(args);
            return ft;
        }
        @Override
        public int getCount() {
            // Reads the static list, so the page count matches the number of buttons built from
            // it.
            return titlebar.size();
        }
    }
}
