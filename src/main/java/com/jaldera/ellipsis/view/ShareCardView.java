package com.jaldera.ellipsis.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvilin.R;

/**
 * A frame that shows the share_card layout inflated into it.
 */
public class ShareCardView extends FrameLayout {
	private View mView;
	public ShareCardView(Context context) {
		super(context);
		mView=LayoutInflater.from(context).inflate(R.layout.share_card, this, true);
		
	}

}
