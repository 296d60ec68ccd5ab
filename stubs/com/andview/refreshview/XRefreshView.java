// Stand-in for the XRefreshView library (not served): a vertical container around one content view.
// Pulling the content down past a threshold, while it is at its top, starts a refresh; pulling it
// up at its end starts a load-more. The listener is told, and stopRefresh / stopLoadMore end them.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {

	public interface XRefreshViewListener {
		void onRefresh();

		void onLoadMore();

		/** direction: the distance pulled when the finger was lifted, down positive. */
		void onRelease(float direction);
	}

	public static class SimpleXRefreshListener implements XRefreshViewListener {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
		}

		@Override
		public void onRelease(float direction) {
		}
	}

	private XRefreshViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private final int mTouchSlop;
	private final float mThreshold;
	private float mDownY;
	private boolean mDragging;

	public XRefreshView(Context context) {
		this(context, null);
	}

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = 60 * context.getResources().getDisplayMetrics().density;
	}

	public void setXRefreshViewListener(XRefreshViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	/** With true, a refresh starts once the view is attached, as if the user had pulled. */
	public void setAutoRefresh(boolean autoRefresh) {
		if (autoRefresh) {
			post(new Runnable() {
				@Override
				public void run() {
					startRefresh();
				}
			});
		}
	}

	public void startRefresh() {
		if (mPullRefreshEnable && !mRefreshing && !mLoadingMore) {
			mRefreshing = true;
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	}

	public void startLoadMore() {
		if (mPullLoadEnable && !mLoadingMore && !mRefreshing) {
			mLoadingMore = true;
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
		mLoadingMore = false;
	}

	/**
	 * What lifting the finger after a pull of this distance does (down positive): the listener's
	 * onRelease, then a refresh or a load-more when the pull went past the threshold.
	 */
	public void release(float distance) {
		View content = getChildAt(0);
		if (content != null) {
			content.setTranslationY(0);
		}
		if (mListener != null) {
			mListener.onRelease(distance);
		}
		if (distance >= mThreshold) {
			startRefresh();
		} else if (-distance >= mThreshold) {
			startLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			View content = getChildAt(0);
			if (content != null && Math.abs(dy) > mTouchSlop) {
				mDragging = dy > 0 ? mPullRefreshEnable && !content.canScrollVertically(-1)
						: mPullLoadEnable && !content.canScrollVertically(1);
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (getChildAt(0) != null) {
				getChildAt(0).setTranslationY((ev.getY() - mDownY) / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			release(ev.getActionMasked() == MotionEvent.ACTION_UP ? ev.getY() - mDownY : 0);
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
