/*
 * Hosts the app market's tab bar and swaps the child fragment shown in main_content_app when a
 * radio button is checked. Each switch goes through switchContent, which hides the current
 * fragment and either adds the target on first use or shows it again. Because of this, tab
 * fragments keep their state while hidden. The home tab's fragment is made in initFragments, while
 * the others are created the first time their tab is picked and then reused. A search icon opens
 * AppSearchActivity.
 */
package com.jalvilin.ui.fragment.appmarket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jalvilin.R;
import com.jalvilin.ui.activity.AppSearchActivity;
import com.jalvilin.ui.fragment.BaseFragment;

public class MarketFragment extends BaseFragment {
    private Button me;
    private Button manage;
    private ImageView et_zpSearch;
    private RadioGroup mainRg;
    private RadioButton mRbHomePage;
    private int checkId = R.id.rb_homePage;
    public static final String ARGUMENTS_NAME = "pa";
    private RelativeLayout title_RelativeLayout;

    private FragmentManager fragmentManager;
    RecommentUIFragment recommentUIFragment;
    GameUIFragment gameUIFragment;
    RankingUiFragment rankingUiFragment;
    SofUIFragment sofUIFragment;
    ChoseUIFragment choseUIFragment;
    AppManageBaseFragment appManageBaseFragment;
    private Fragment mContent;
    private Fragment mineFragment;

    @Override
    public void onNetChange() {

    }

    View mView;

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.appmarket_main, container, false);
        // Must be set before initFragments, because switchContent uses it for the first
        // transaction.
        fragmentManager = getChildFragmentManager();
        inintview(mView);
        // Runs before setListener, so the home fragment is requested before any tab change can be
        // handled.
        initFragments();
        setListener();
        return mView;
    }
    private void inintview(View v) {
        et_zpSearch = (ImageView) v.findViewById(R.id.search_to);
        et_zpSearch.setOnClickListener(searchListener());
        mainRg = (RadioGroup) v.findViewById(R.id.rg_main);

        mRbHomePage = (RadioButton) v.findViewById(R.id.rb_homePage);
    }

    public View.OnClickListener searchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the search screen on top of the hosting activity.
                Intent intent = new Intent(getActivity(), AppSearchActivity.class);
                startActivity(intent);
            }

        };
    }

    private void initFragments() {
        recommentUIFragment = new RecommentUIFragment();
        // A placeholder that is never added. It differs from recommentUIFragment, so the first
        // switchContent passes its check and has something to hide.
        mContent = new Fragment();
        switchContent(recommentUIFragment);

    }


    /**
     * Does nothing when the target is already current. Otherwise, one transaction with slide
     * animations hides mContent and adds or shows the target, and mContent then tracks the new
     * fragment.
     */
    public void switchContent(Fragment to) {

        if (mContent != to) {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left);
            if (!to.isAdded()) {    //先判断是否被add过
                transaction.hide(mContent).add(R.id.main_content_app, to).commit(); //隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commit(); //隐藏当前的fragment，显示下一个
            }
            mContent = to;

        }

    }


    private void setListener() {

        mainRg.setOnCheckedChangeListener(new MyCheckedChangeListener());
    }


    /**
     * Maps each tab button to its fragment; ids not listed fall to default and change nothing.
     */
    class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                // The home fragment already exists from initFragments, so it needs no null check.
                case R.id.rb_homePage:
                    checkId = checkedId;
                    switchContent(recommentUIFragment);
                    break;
                case R.id.rb_homeApp:
                    checkId = checkedId;
                    // Created on the first pick only and kept, so later picks show the same
                    // instance with its state.
                    if (choseUIFragment == null) {
                        choseUIFragment = new ChoseUIFragment();
                    }
                    switchContent(choseUIFragment);
                    break;
                case R.id.rb_homeGame:
                    checkId = checkedId;
                    if (gameUIFragment == null) {
                        gameUIFragment = new GameUIFragment();
                    }
                    switchContent(gameUIFragment);
                    break;
                case R.id.rb_homeFlow:
                    checkId = checkedId;
                    if (sofUIFragment == null) {
                        sofUIFragment = new SofUIFragment();
                    }
                    switchContent(sofUIFragment);
                    break;
                case R.id.rb_paihang:
                    checkId = checkedId;
                    if (rankingUiFragment == null) {
                        rankingUiFragment = new RankingUiFragment();

                    }
                    switchContent(rankingUiFragment);
                    break;
                default:
                    break;
            }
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
}
