/*
 * An activity, locked to portrait, that shows two tab labels over a ViewPager holding two
 * fragments, with a cursor image that slides under the selected tab. onCreate binds the views,
 * then initView reads the tab colors, places the cursor and builds the pager. Tab clicks and page
 * swipes both end in the pager: a click colors the tabs and sets the current item, and the
 * page-change listener then animates the cursor and colors the tabs again. InitImageView sets
 * offset and bmpW, and the listener reads them along with currIndex, so InitImageView must run
 * before the listener is created.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppManageBaseFragment extends FragmentActivity implements
        View.OnClickListener {

    private ViewPager viewPager;
    private int currIndex = 0;
    private int bmpW;
    private int offset = 0;
    private TextView healthPedia;
    private TextView voiceAnswer;
    private int selectedColor;
    private int unSelectedColor;
    private ImageView imageView;
    private List<Fragment> fragments;
    /**
     * Still 2 when InitImageView divides the screen width by it; InitTextView later resets it to
     * the fragment count.
     */
    private static int pageSize = 2;
    protected Context mContext;
    private TextView title;


    /**
     * Static, so every instance shares it; the static block fills it once with 20 maps whose name
     * runs from "name#0" to "name#19" and whose sex is male for even i and female for odd i.
     */
    protected static ArrayList<Map<String, Object>> mlistItems = new ArrayList<Map<String, Object>>();

    static {
        for (int i = 0; i < 20; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", "name#" + i);
            item.put("sex", i % 2 == 0 ? "male" :  "female");
            mlistItems.add(item);
        }
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.fragment_app_manage);
        mContext = getApplicationContext();
        findview();
        initView();
    }

    private void findview() {
        title = (TextView) this.findViewById(R.id.title);
        title.setText("应用管理");
        this.imageView = ((ImageView) findViewById(R.id.cursor));
        this.voiceAnswer = ((TextView) findViewById(R.id.tab_1));
        this.healthPedia = ((TextView) findViewById(R.id.tab_2));
        viewPager = (ViewPager) this.findViewById(R.id.vPager);
    }

    private void initView() {
        this.selectedColor = getResources().getColor(R.color.home_page_top);
        this.unSelectedColor = getResources().getColor(
                R.color.tab_title_normal_color);
        // InitImageView must come first because it sets offset and bmpW, which
        // MyOnPageChangeListener reads once when InitTextView creates it.
        InitImageView();
        InitTextView();
    }

    private void InitTextView() {
        this.voiceAnswer.setTextColor(selectedColor);
        this.healthPedia.setTextColor(unSelectedColor);
        this.voiceAnswer.setText("下载管理");
        this.healthPedia.setText("卸载管理");
        this.voiceAnswer.setOnClickListener(new MyOnClickListener(0));
        this.healthPedia.setOnClickListener(new MyOnClickListener(1));
        Map<String, String> respame = new HashMap<String, String>();
        Map<String, String> paxme = new HashMap<String, String>();
        fragments = new ArrayList<Fragment>();
        // Each fragment gets its own new, empty map.
        fragments.add(AppManageOneFragmnet.newInstance(respame));
        fragments.add(AppManageTwoFragmnet.newInstance(paxme));
        pageSize = fragments.size();
        myPagerAdapter adapter = new myPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(adapter);
        // Page 0 matches the initial tab colors set above and the cursor's starting offset.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Colors the tab at the given position as selected and the other as unselected; positions 2
     * and 3 leave both unselected, and any other position changes nothing.
     */
    private void selectColor(int position) {
        switch (position) {
            case 0:
                voiceAnswer.setTextColor(selectedColor);
                healthPedia.setTextColor(unSelectedColor);
                break;
            case 1:
                healthPedia.setTextColor(selectedColor);
                voiceAnswer.setTextColor(unSelectedColor);
                break;
            case 2:
                voiceAnswer.setTextColor(unSelectedColor);
                healthPedia.setTextColor(unSelectedColor);
                break;
            case 3:
                voiceAnswer.setTextColor(unSelectedColor);
                healthPedia.setTextColor(unSelectedColor);
                break;

        }

    }

    private void InitImageView() {
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.tab_selected_bg).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Centers the cursor within the first tab's slot. Example: a 1080 px screen, pageSize 2
        // and a 200 px bitmap give (540 - 200) / 2 = 170 px on each side.
        offset = (screenW / pageSize - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        this.imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    public void onClick(View v) {


    }

    public void back(View view) {
        this.finish();
    }

    /**
     * Bound to one tab index when it is built; it colors the tabs at once and asks the pager for
     * that page, which fires onPageSelected when the page actually changes.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            selectColor(index);
            viewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Computed once, when the listener is built, from the offset and bmpW already set; it is
         * the distance between two tab slots. With offset 170 and bmpW 200 this is 540, half of a
         * 1080 px screen.
         */
        int one = offset * 2 + bmpW;// 页
        // 卡1 - 卡2 偏移量
        int two = one * 2;// 页 卡1 - 卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Animates from the current slot to the new one, e.g. from 0 to 540 px when going from
            // page 0 to page 1; currIndex is read here before the next line overwrites it.
            Animation animation = new TranslateAnimation(one * currIndex, one
                    * arg0, 0f, 0f);
            currIndex = arg0;
            animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
            animation.setDuration(300);
            imageView.startAnimation(animation);// 开始动画
            selectColor(arg0);
        }
    }

    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            fragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // A null or empty list also makes getCount return 0, so the pager shows no pages.
            if (fragmentList == null || fragmentList.size() == 0)
                return null;
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

    }

}
