/*
 * Shows one campaign category name as a tappable label. setData fills in the text and keeps the
 * category id. A tap turns the label red and passes that id to the listener given at construction.
 */
package com.jaldera.ellipsis.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.Interface.LabelOnTouchInterface;
import com.jalvilin.entity.CompaignCaegoryInfo;

public class CampaignTypeItem extends LinearLayout implements
		View.OnClickListener {
	private View mView;

	private Context mContext;

	private TextView nameTv;
	private LinearLayout item;
	
	private int state;
	
	private int categoryId;
	
	private LabelOnTouchInterface labelOnTouchListener;
	
	private CompaignCaegoryInfo.DataEntity entity;
	
	public CampaignTypeItem(Context context,LabelOnTouchInterface labelOnTouchListener) {
		super(context);
		this.mContext = context;
		this.labelOnTouchListener=labelOnTouchListener;
		init();

	}
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mView = inflater.inflate(R.layout.campain_item, this);
		state=0;
		item = (LinearLayout) mView.findViewById(R.id.campain_item_layout);
		nameTv=(TextView) mView.findViewById(R.id.campaign_type_name);
		item.setOnClickListener(this);
	}
	
	public void setData(CompaignCaegoryInfo.DataEntity entity){
		this.entity=entity;
		nameTv.setText(entity.getCategoryName());
		// categoryId stays 0 until setData runs, so a tap before then reports 0.
		categoryId=entity.getCategoryId();
	}
	
	/**
	 * color must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
	 * IllegalArgumentException; this class does not reset the tap color itself, so other colors
	 * are set through here.
	 */
	public void setTextColor(String color){
		nameTv.setTextColor(Color.parseColor(color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campain_item_layout:
			nameTv.setTextColor(Color.parseColor("#E71A19"));
			labelOnTouchListener.OnTouch(categoryId);
			break;

		}

	}

}
