/*
 * Shows UserAppActivity.enableLists in a grid, in the same layout AllFreeActivity uses, through
 * GridAppAdapter's two-argument constructor. The adapter gets the static list itself, not a copy,
 * so the grid shows whatever that list holds.
 */
package com.jalvilin.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.ui.adapter.GridAppAdapter;

/**
 * 全部已定制的应用（UserAppActivity.enableLists），点击可加入或移出定制
 */
public class AllInstallActivity extends BaseActivity {

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_all_install);
		((TextView) findViewById(R.id.title)).setText(R.string.all_install_title);
		findViewById(R.id.back).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.all_app_gridView);
		gridView.setAdapter(new GridAppAdapter(this, UserAppActivity.enableLists));
	}

	@Override
	public void widgetClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
