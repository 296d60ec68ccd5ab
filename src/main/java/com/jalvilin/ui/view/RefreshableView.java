/*
 * Wraps an AbsListView child with a pull-down header. The header is added first with a negative
 * top margin equal to its height, so it sits hidden above the list, and moving that margin slides
 * it in and pushes the list down. Touches on the list drive four states: pull, release, refreshing
 * and finished. The listener runs on a new thread, and the header collapses only when
 * finishRefreshing is called. The list must be a direct child present at inflation.
 */
package com.jalvilin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：列表在顶部时向下拉出头部，拉够后松开就在后台线程调用监听器的 onRefresh，
 * 监听器做完后调用 finishRefreshing 收起头部
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private PullToRefreshListener mListener;
	private TextView header;
	private int headerHeight;
	private AbsListView listView;
	private int status = STATUS_REFRESH_FINISHED;
	/**
	 * -1 means no press has been recorded yet for the current gesture.
	 */
	private float downY = -1;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Example: at density 2 the header is 100 pixels high.
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xFF999999);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If there are several list children, the last one found is used.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				listView = (AbsListView) getChildAt(i);
				listView.setOnTouchListener(this);
			}
		}
	}

	/**
	 * id 是调用方给的界面编号，这里不用
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/**
	 * 刷新完成，可在任何线程调用
	 */
	public void finishRefreshing() {
		// The reset is posted to the view's thread, because onRefresh runs on a background thread
		// and may call this from there.
		post(new Runnable() {
			@Override
			public void run() {
				status = STATUS_REFRESH_FINISHED;
				setHeaderTop(-headerHeight);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While refreshing, touches go straight to the list, so pulling has no effect.
		if (status == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded press, as when the down went elsewhere, starts measuring
			// from here.
			if (downY < 0) {
				downY = event.getRawY();
			}
			int distance = (int) (event.getRawY() - downY);
			// Upward drags, and drags while the list is scrolled away from its top, are returned
			// unhandled so the list scrolls itself.
			if (distance <= 0 || !atTop()) {
				return false;
			}
			// Only half the finger distance moves the header. Example with a 100-pixel header: a
			// 150-pixel pull gives top -25 (pull state) and a 240-pixel pull gives 20 (release
			// state), so the threshold is a pull of twice the header height.
			int top = distance / 2 - headerHeight;
			status = top >= 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			header.setText(status == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉可以刷新");
			setHeaderTop(top);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// Letting go past the threshold starts a refresh; letting go before it hides the
			// header again.
			if (status == STATUS_RELEASE_TO_REFRESH) {
				refresh();
				return true;
			}
			if (status == STATUS_PULL_TO_REFRESH) {
				status = STATUS_REFRESH_FINISHED;
				setHeaderTop(-headerHeight);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void refresh() {
		status = STATUS_REFRESHING;
		header.setText("正在刷新...");
		setHeaderTop(0);
		// onRefresh runs off the main thread, so a listener must not touch views directly. It must
		// call finishRefreshing when done, or the header stays open and pulls keep being ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRefresh();
				} else {
					// With no listener the header is hidden again at once.
					finishRefreshing();
				}
			}
		}).start();
	}

	private boolean atTop() {
		View first = listView.getChildAt(0);
		// An empty list counts as at the top; otherwise the first row must be position 0 and not
		// scrolled above the top padding.
		return first == null
				|| (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		// Setting the params again makes the layout rerun with the new margin.
		header.setLayoutParams(lp);
	}
}
