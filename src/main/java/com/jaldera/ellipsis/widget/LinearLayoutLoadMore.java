/*
 * Detects that a list has been scrolled until its last item is visible and has come to rest. It
 * then shows a footer and asks a listener to load more, and complateLoad hides the footer again.
 * It must be registered as the list's scroll listener: onScroll records the positions and
 * onScrollStateChanged compares them.
 */
package com.jaldera.ellipsis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.jalvilin.R;

public class LinearLayoutLoadMore extends LinearLayout implements AbsListView.OnScrollListener{
	IsLoadingListener isLoadingListener;
	View footView;
	LinearLayout linearLayout;
	int lastItem;
	int totalItemCount;
	/**
	 * Blocks repeated onLoad calls while a load is in progress. Only complateLoad clears it.
	 */
	boolean isLoading = false;
	public LinearLayoutLoadMore(Context context) {	
		super(context);
		initView(context);
	}
	
	public LinearLayoutLoadMore(Context context , AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	public LinearLayoutLoadMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	void initView(Context context){
		// Inflated with a null root, so the footer has no parent here and its XML root layout
		// params are not applied.
		footView = LayoutInflater.from(context).inflate(R.layout.foot_layout, null);
		footView.findViewById(R.id.foot_layout).setVisibility(View.GONE);
		linearLayout = (LinearLayout) footView.findViewById(R.id.foot_layout_linearlayout);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: first visible item 10, 5 visible, 15 in total gives lastItem 15, so stopping
		// there loads more. For an empty list both values are 0, so an idle stop also triggers a
		// load. The listener must be set first, because onLoad is called without a null check.
		if(lastItem==totalItemCount&&scrollState==SCROLL_STATE_IDLE){
				if(!isLoading){
					isLoading = true;
					footView.findViewById(R.id.foot_layout).setVisibility(View.VISIBLE);
					isLoadingListener.onLoad();
				}
			}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem+visibleItemCount;
		this.totalItemCount = totalItemCount;	
	}	
	public void setOnLoadingListener(IsLoadingListener isLoadingListener){
		this.isLoadingListener = isLoadingListener;
	}
	public interface IsLoadingListener {
		public void onLoad();
	}
	
	public void complateLoad(){
		isLoading = false;
		footView.findViewById(R.id.foot_layout).setVisibility(View.GONE);
	}
}
