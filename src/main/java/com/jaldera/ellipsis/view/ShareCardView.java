package com.jaldera.ellipsis.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvilin.R;

/**
 * A plain View that keeps an inflated share_card layout in mView.
 */
public class ShareCardView extends View {
	private View mView;
	public ShareCardView(Context context) {
		super(context);
		mView=LayoutInflater.from(context).inflate(R.layout.share_card, null, true);
		
	}

}
