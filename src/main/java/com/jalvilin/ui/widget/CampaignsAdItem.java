/*
 * An ad card for a campaign. init inflates the card layout and looks up its image and its two text
 * fields, and setAttribute then fills all of them in one call.
 */
package com.jalvilin.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.util.CacheUtil;

public class CampaignsAdItem extends FrameLayout {
    private Context mContext;
    private ImageView mImageView;
    private TextView tvDays;
    private TextView tvTimes;
    private String ContentUrl;
    private View mView;
    private FrameLayout mFl;

    /**
     * Hands the image URL to CacheUtil for loading, then builds both labels by concatenating the
     * numbers into fixed text, so days 3 and times 120 put those digits between each label's
     * prefix and suffix; ContentUrl is only stored.
     */
    public void setAttribute(String bitmapUrl, int days, long times, String ContentUrl) {
        CacheUtil.imageLoader(bitmapUrl, mImageView);
        tvDays.setText("活动还剩：" + days + "天");
        tvTimes.setText("总计已有" + times + "人参与");
        this.ContentUrl = ContentUrl;
    }

    public CampaignsAdItem(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.campaigns_ad_item, this);
        mImageView = (ImageView) mView.findViewById(R.id.campaigns_ad_iv);
        tvDays = (TextView) mView.findViewById(R.id.campaigns_ad_days);
        tvTimes = (TextView) mView.findViewById(R.id.campaigns_ad_times);
        // mFl is looked up only to attach the click listener below.
        mFl = (FrameLayout) mView.findViewById(R.id.campaigns_item);
        mFl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    default:
                        break;
                }
            }
        });
    }
}
