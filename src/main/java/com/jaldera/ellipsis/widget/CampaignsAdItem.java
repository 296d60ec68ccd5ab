/*
 * Shows one campaign ad as an image loaded through CacheUtil, with two text lines giving the days
 * left and the participant count. setAttribute fills in all three and stores the content link.
 */
package com.jaldera.ellipsis.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jaldera.ellipsis.util.CacheUtil;

public class CampaignsAdItem extends FrameLayout  {

	private View mView;

	private Context mContext;

	private ImageView mImageView;
	private TextView tvDays, tvTimes;
	private FrameLayout mFl;
	private String ContentUrl;

	public CampaignsAdItem(Context context) {
		super(context);
		this.mContext = context;
		init();

	}

	/**
	 * Example: days 3 and times 120 put 3 and 120 into the two fixed labels; the values are not
	 * range-checked, so negatives show as given.
	 */
	public void setAttribute(String bitmapUrl, int days, long times,
			String contentUrl) {
		CacheUtil.imageLoader(bitmapUrl, mImageView);
		tvDays.setText("活动还剩：" + days + "天");
		tvTimes.setText("总计已有" + times + "人参与");
		this.ContentUrl = contentUrl;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The layout is attached to this frame, so the views found below live inside it.
		mView = inflater.inflate(R.layout.campaigns_ad_item, this);
		mImageView = (ImageView) mView.findViewById(R.id.campaigns_ad_iv);
		tvDays = (TextView) mView.findViewById(R.id.campaigns_ad_days);
		tvTimes = (TextView) mView.findViewById(R.id.campaigns_ad_times);
		mFl = (FrameLayout) mView.findViewById(R.id.campaigns_item);

		mFl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				default:
					return;
				}
			}
		});

	}

}
