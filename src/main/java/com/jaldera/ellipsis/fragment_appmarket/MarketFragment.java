/*
 * Hosts the app market screen: a search icon that opens AppSearchActivity, and a RadioGroup whose
 * buttons change the child fragment shown in main_content_app. Each tab's fragment is created the
 * first time its tab is picked and kept after that. Switching hides the current fragment and adds
 * or shows the next one, so a tab keeps its state. mContent tracks the visible child. init must
 * set fragmentManager before initFragments uses it, and the tab listener is set last.
 */
package com.jaldera.ellipsis.fragment_appmarket;


import com.jalvilin.ui.fragment.appmarket.GameUIFragment;
import com.jalvilin.ui.fragment.appmarket.RankingUiFragment;
import com.jalvilin.ui.fragment.appmarket.SofUIFragment;
import com.jalvilin.ui.fragment.appmarket.AppManageBaseFragment;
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
import com.jaldera.ellipsis.fragment.BaseFragment;

public class MarketFragment extends BaseFragment {

	public static final String ARGUMENTS_NAME = "pa";

	AppManageBaseFragment appManageBaseFragment;
	RecommentUIFragment recommentUIFragment; // 推荐

	private FragmentManager fragmentManager;
	private RadioGroup mainRg;
	private RadioButton mRbHomePage;
	private ImageView et_zpSearch;
    private int checkId = R.id.rb_homePage;
	private Fragment mContent;
	private Fragment mineFragment;

	ChoseUIFragment choseUIFragment; // 甄选
	GameUIFragment gameUIFragment; // 游戏
	SofUIFragment  sofUIFragment; // 应用
	RankingUiFragment  rankingUiFragment; // 排行
	
	private Button manage,me;
	private RelativeLayout title_RelativeLayout;
	View mView;

	@Override
	public void onNetChange() {

	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.appmarket_main, container, false);
		// Uses the child manager so the tab fragments live inside this fragment.
		fragmentManager = getChildFragmentManager();
		inintview(mView);
		initFragments();
		setListener();
		return mView;
	}

	private void inintview(View v) {

		et_zpSearch=(ImageView) v.findViewById(R.id.search_to);
		et_zpSearch.setOnClickListener(searchListener());
		mainRg = (RadioGroup) v.findViewById(R.id.rg_main);
		mRbHomePage = (RadioButton) v.findViewById(R.id.rb_homePage);

	}

	public View.OnClickListener searchListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						AppSearchActivity.class);
				startActivity(intent);
			}
		};
	}
   
	private void initFragments() {
		recommentUIFragment = new RecommentUIFragment();
		// Placeholder that lets the first switchContent pass the mContent != to check.
		mContent = new Fragment();
		// Tab fragments restored with a recreated view are dropped: the tabs start again here.
		if (fragmentManager.getFragments() != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			for (Fragment restored : fragmentManager.getFragments()) {
				if (restored != null) {
					transaction.remove(restored);
				}
			}
			transaction.commit();
		}
		// 导入置顶的Fragment
		switchContent(recommentUIFragment);

	}

	/**
	 * 添加或者显示碎片
	 * 
	 * @param to
	 */
	public void switchContent(Fragment to) {
		// Choosing the tab that is already shown does nothing.
		if (mContent != to) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left);
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(mContent).add(R.id.main_content_app, to)
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			// Updated right after commit, so the next switch hides this fragment.
			mContent = to;
		}
	}

	private void setListener() {
		mainRg.setOnCheckedChangeListener(new MyCheckedChangeListener());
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

	class MyCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// 根据ID选择不同的Fragment
			switch (checkedId) {
			case R.id.rb_homePage:
				// Stores the ID of the selected tab. Every handled case sets it.
				checkId = checkedId;
				switchContent(recommentUIFragment);
				break;

			case R.id.rb_homeApp: // 甄选
				checkId = checkedId;
				// Created once and reused, so on later picks isAdded is true and the fragment is
				// shown rather than added again.
				if (choseUIFragment == null) {
					choseUIFragment = new ChoseUIFragment();
				}
				switchContent(choseUIFragment);
				break;

			case R.id.rb_homeGame: // 游戏
				checkId = checkedId;
				if (gameUIFragment == null) {
					gameUIFragment = new GameUIFragment();
				}
				switchContent(gameUIFragment);
				break;

			case R.id.rb_homeFlow: //应用
				checkId = checkedId;
				if (sofUIFragment == null) {
					sofUIFragment = new SofUIFragment();
				}
				switchContent(sofUIFragment);
				break;

			case R.id.rb_paihang: // 排行
				checkId = checkedId;
				if (rankingUiFragment == null) {
					rankingUiFragment = new RankingUiFragment();
				}
				switchContent(rankingUiFragment);
				
				break;

			// Any other button ID leaves the shown fragment unchanged.
			default:
				break;
			}
		}
	}

}
