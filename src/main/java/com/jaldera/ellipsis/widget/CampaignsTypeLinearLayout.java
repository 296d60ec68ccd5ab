/*
 * Builds a row of two clickable images inside an inflated layout, and lets callers set the width
 * of the inner container. The constructor runs init once, and every setter depends on the views
 * that init looks up.
 */
package com.jaldera.ellipsis.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvilin.R;

public class CampaignsTypeLinearLayout extends LinearLayout implements
		View.OnClickListener {


	private Context mContext;
	private View mView;
	private LinearLayout mLv;
	private ImageView imageView1;
	private ImageView imageView2;

	private String contentUrl1;
	private String contentUrl2;
	
	  public void setImageView1(String imgUrl) {
		
		this.imageView1.setImageResource(R.drawable.campaigns_type_test);
	}
	  
	  public void setImageView2(String imgUrl) {
			
			this.imageView2.setImageResource(R.drawable.campaigns_type_test);
		}
	 public void setWidth(int width){
		 // LayoutParams resolves to LinearLayout.LayoutParams here, so the cast throws a
		 // ClassCastException unless mLv's params are of that type. The params are set back
		 // because changing the width field alone does not request a new layout.
		 LayoutParams laParams = (LayoutParams) mLv.getLayoutParams();
		 laParams.width = width;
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
		this.mContext = context;

		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取资源View
		mView = inflater.inflate(R.layout.campaigns_type_item, this);
		// With this as the root, inflate attaches the layout to this view and returns this view,
		// so each findViewById searches this view's own children.
		imageView1 = (ImageView) mView.findViewById(R.id.campaigns_type_name1);
		imageView2 = (ImageView) mView.findViewById(R.id.campaigns_type_name2);

		mLv = (LinearLayout) mView.findViewById(R.id.campaigns_type);
		// Both images send their clicks to this view's onClick, which tells them apart by view id.
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}

	}

}
