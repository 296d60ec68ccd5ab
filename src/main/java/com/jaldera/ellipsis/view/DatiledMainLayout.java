/*
 * Lays out every view the adapter produces in one horizontal row, each sized to its content with 5
 * pixels of padding on every side.
 */
package com.jaldera.ellipsis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvilin.ui.adapter.DetailedHZAdapter;

public class DatiledMainLayout extends LinearLayout {

	public DatiledMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAdapter(DetailedHZAdapter adapter){
		// Each view is built with no convert view and no parent, and nothing is removed first, so
		// calling this again appends more children.
		for (int i=0;i<adapter.getCount();i++) {
			adapter.getItem(i);
			View view=adapter.getView(i, null, null);
			view.setPadding(5, 5, 5, 5);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(view,new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

}
