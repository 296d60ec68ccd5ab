/*
 * Horizontal scroller that shows a right-side arrow image while more content lies to the right. It
 * hides the arrow when the content fits the window or the scroll reaches the right end.
 * setSomeParam must be called first to supply the content view, the arrow and the activity, and it
 * caches the display width that both checks compare against.
 */
package com.jaldera.ellipsis.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View view;
	private ImageView rightImage;
	private int windowWitdh = 0;// 窗口的宽度
	private Activity mContext;
	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public void setSomeParam(View view, ImageView rightImage,Activity context) {
		mContext = context; 
		this.view = view;
		this.rightImage = rightImage;

		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取当前窗口的宽度
		windowWitdh = dm.widthPixels;
	}

	public void showAndHideArrow() {
		// mContext is dereferenced without a null check, so this throws if setSomeParam was never
		// called.
		if((mContext.isFinishing())||view==null)
			return;
		// measure(0, 0) passes unspecified specs, so getMeasuredWidth reports the content's
		// natural width rather than a constrained one.
		measure(0, 0);
		
		if (windowWitdh >= getMeasuredWidth()) {// 如果窗口的宽度大于等于内容的宽度
			rightImage.setVisibility(View.GONE);
		} else {
			// These checks use getLeft and getRight, which give this view's position within its
			// parent, not the scroll offset.
			if (getLeft() == 0) {
				rightImage.setVisibility(View.VISIBLE);
			} else if (getRight() == (getMeasuredWidth() - windowWitdh)) {
				rightImage.setVisibility(View.GONE);
			} else {
				rightImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mContext==null||mContext.isFinishing())
			return;
		if (view == null || rightImage == null) {
			return;
		}

		// Example: with 1500 px of content on a 1080 px window, l 0 shows the arrow. l 420 gives
		// 1500 - 420 = 1080 and hides it. Any other offset shows it, because the comparison is
		// exact.
		if (view.getWidth() <= windowWitdh) {// 如果窗口的宽度大于等于内容的宽度
			rightImage.setVisibility(View.GONE);
		} else {
			if (l == 0) {// 如果ScrollView滚动到最左边
				rightImage.setVisibility(View.VISIBLE);
			} else if ((view.getWidth() - l) == windowWitdh) {// 滚动到最右边
				rightImage.setVisibility(View.GONE);
			} else {
				rightImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
