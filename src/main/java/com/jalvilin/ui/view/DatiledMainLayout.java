/*
 * Lays out one view per adapter item in a single horizontal row, building every child up front
 * from the adapter instead of recycling views.
 */
package com.jalvilin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvilin.ui.adapter.DetailedHZAdapter;

public class DatiledMainLayout extends LinearLayout{

	public DatiledMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Each call appends to any children already present, so calling it twice doubles the row.
	 */
	public void setAdapter(DetailedHZAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getItem(i);
			View convertView = adapter.getView(i, null, null);
			convertView.setPadding(5, 5, 5, 5);
			setOrientation(LinearLayout.HORIZONTAL);
			addView(convertView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

}
