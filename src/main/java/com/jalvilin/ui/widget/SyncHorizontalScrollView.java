/*
 * A horizontal scroller that shows or hides a right-edge arrow image depending on whether more
 * content lies to the right. setSomeParam must be called first, since it supplies the content
 * view, the arrow and the Activity used to read the screen width.
 */
package com.jalvilin.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class SyncHorizontalScrollView extends HorizontalScrollView {

	private Activity mContext;
	private View view;
	private ImageView rightImage;
	private int windowWitdh = 0;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public void setSomeParam(View view, ImageView rightImage, Activity context) {
		mContext = context;
		this.view = view;
		this.rightImage = rightImage;

		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWitdh = dm.widthPixels;
	}

	/**
	 * Unlike onScrollChanged, this method does not check mContext for null, so calling it before
	 * setSomeParam throws.
	 */
	public void showAndHideArrow() {
		if (mContext.isFinishing()) {
			return;
		} else if (view == null) {
			return;
		} else {
			// measure(0, 0) passes UNSPECIFIED specs, so the parent does not limit the measured
			// width.
			measure(0, 0);
			if (windowWitdh >= getMeasuredWidth()) {
				rightImage.setVisibility(View.GONE);
			} else {
				if (getLeft() == 0) {
					rightImage.setVisibility(View.VISIBLE);
				} else if (getRight() == getMeasuredWidth() - windowWitdh) {
					rightImage.setVisibility(View.GONE);
				} else {
					rightImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mContext == null || mContext.isFinishing()) {
			return;
		} else if (view == null || rightImage == null) {
			return;
		} else {
			int width = view.getWidth();
			if(width<=windowWitdh){
				rightImage.setVisibility(View.GONE);
			}else{
				// With content 1500 px wide on a 1080 px screen, the arrow shows at l 0 and hides
				// only when l reaches exactly 420.
				if (l == 0) {
					rightImage.setVisibility(View.VISIBLE);
				} else if (width - l == windowWitdh) {
					rightImage.setVisibility(View.GONE);
				} else {
					rightImage.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
}
