/*
 * Shows UserAppActivity.unableLists in a grid, using the shared all-install layout with its own
 * title. It reads that static list directly rather than a copy, passes GridAppAdapter an extra
 * third argument 1 that AllInstallActivity omits, and only finishes on back.
 */
package com.jalvilin.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.ui.adapter.GridAppAdapter;

/**
 * 全部未定制的应用（UserAppActivity.unableLists），只显示不可选择
 */
public class AllFreeActivity extends BaseActivity {

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_all_install);
		((TextView) findViewById(R.id.title)).setText(R.string.all_free_title);
		findViewById(R.id.back).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.all_app_gridView);
		gridView.setAdapter(new GridAppAdapter(this, UserAppActivity.unableLists, 1));
	}

	@Override
	public void widgetClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
