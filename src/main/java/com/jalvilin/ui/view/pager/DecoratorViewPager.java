/*
 * Makes a ViewPager work inside a scrolling parent. On every touch event it passes on, it first
 * asks the parent given through setNestedpParent not to intercept, so horizontal swipes stay with
 * the pager. If no parent has been set, it behaves as a plain ViewPager.
 */
package com.jalvilin.ui.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 嵌在可滚动父控件（如ListView的头部）中的ViewPager：触摸时请求父控件不拦截，使左右滑动切换图片
 */
public class DecoratorViewPager extends ViewPager {

	private ViewGroup nestedpParent;

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNestedpParent(ViewGroup nestedpParent) {
		this.nestedpParent = nestedpParent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (nestedpParent != null) {
			// This is repeated on every event because the parent clears this flag when a new
			// gesture starts. It is requested before super dispatches.
			nestedpParent.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
