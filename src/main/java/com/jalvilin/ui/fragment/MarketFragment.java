/*
 * Holds a market screen made only of the inflated market_fragment layout, with no widgets, data or
 * click handling.
 */
package com.jalvilin.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilin.R;

/**应用市场
 * 
 */
public class MarketFragment extends BaseFragment {
	private View mView;	

	@Override
	public void onNetChange() {
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and the same instance is returned on later init calls.
		if (mView == null) {
			mView = inflater.inflate(R.layout.market_fragment, container,
					false);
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

}
