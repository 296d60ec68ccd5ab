/*
 * Lets a fragment defer loading its data until its host marks it visible, recording that
 * visibility in isVisible for subclasses.
 */
package com.jalvilin.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载的Fragment基类：isVisible 记录当前是否对用户可见，变为可见时调用 lazyLoad
 */
public abstract class BaseFragmentText extends Fragment {

	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// Runs on every change to visible, not only the first, so an implementation that should
		// load once has to track that itself.
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * 可见时加载数据
	 */
	protected abstract void lazyLoad();
}
