/*
 * Inflates the market layout and returns it; its widget, data, click and network hooks do nothing.
 */
package com.jaldera.ellipsis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilin.R;

public class MarketFragment extends BaseFragment {
	private View mView;

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call; the same view is returned on every later call for this
		// instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.market_fragment, container, false);
		}
		return mView;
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

	@Override
	public void onNetChange() {
		
	}

}
