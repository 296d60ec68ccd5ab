/*
 * Supplies a fixed set of prepared views to a ViewPager. setViews must be called before the pager
 * asks for pages, because instantiateItem and destroyItem add and remove views on the stored
 * pager, not on the container passed in. Pages are matched by identity: the object returned for a
 * page is the view itself.
 */
package com.jalvilin.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The news carousel: one page per view, added to the given pager when the page is shown and
 * removed when it leaves.
 */
public class MYViewPagerAdapter extends PagerAdapter {
	/**
	 * Starts empty, so the count is 0 until setViews is called.
	 */
	private List<View> mViews = new ArrayList<View>();
	private ViewPager mPager;

	public void setViews(ArrayList<View> views, ViewPager pager) {
		mViews = views;
		mPager = pager;
		// Tells the pager the page count has changed so it rebuilds its pages.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view keeps its parent until destroyItem removes it, and adding a view that already has
		// a parent throws, so it is added only when detached.
		if (view.getParent() == null) {
			mPager.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mPager.removeView((View) object);
	}
}
