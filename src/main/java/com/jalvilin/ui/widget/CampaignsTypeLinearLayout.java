/*
 * A row that holds two campaign type images inside an inner LinearLayout whose width can be set
 * from outside. init makes this view the click listener of both images, and each of the two
 * content URLs is held in a field with its own setter.
 */
package com.jalvilin.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvilin.R;

public class CampaignsTypeLinearLayout extends LinearLayout implements View.OnClickListener {
    private LinearLayout mLv;
    private View mView;
    private ImageView imageView1;
    private ImageView imageView2;
    private Context mContext;
    private String contentUrl1;
    private String contentUrl2;

    public void setImageView1(String bitmap) {
        imageView1.setImageResource(R.drawable.campaigns_type_test);
    }

    public void setImageView2(String bitmap) {
        imageView2.setImageResource(R.drawable.campaigns_type_test);
    }

    /**
     * mLv's parent must supply LinearLayout.LayoutParams, because LayoutParams here resolves to
     * LinearLayout's nested class; any other type makes the cast throw.
     */
    public void setWidth(int Width) {
        LayoutParams laParams = (LayoutParams) mLv.getLayoutParams();
        laParams.width = Width;
        mLv.setLayoutParams(laParams);
    }

    public void setContentUrl1(String contentUrl) {
        this.contentUrl1 = contentUrl;
    }

    public void setContentUrl2(String contentUrl) {
        this.contentUrl2 = contentUrl;
    }

    public CampaignsTypeLinearLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * The layout is inflated with this view as root, so the children looked up below sit inside
     * this LinearLayout.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.campaigns_type_item, this);
        imageView1 = (ImageView) mView.findViewById(R.id.campaigns_type_name1);
        imageView2 = (ImageView) mView.findViewById(R.id.campaigns_type_name2);
        mLv = (LinearLayout) mView.findViewById(R.id.campaigns_type);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
