/*
 * A tile that shows one market app's icon and name, inflated from a layout resource into itself at
 * construction. setAppMarketItem passes the icon to CacheUtil and the name to setName, and keeps
 * the item so that a tap on the inner module can hand it to SystemUtil.clickApp.
 */
package com.jalvilin.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.SystemUtil;

public class AppItemFrameLayout extends FrameLayout implements View.OnClickListener {
	private Context mContext;
	
	private LinearLayout free_app_normal_module;
	private ImageView free_app_img;
	private TextView free_app_name;
	private RelativeLayout free_app_framelayout;
	

	
	private AppMarketItem appMarketItem;
	
	/**
	 * Must run before the tile is tapped, or onClick passes a null item.
	 */
	public void setAppMarketItem(AppMarketItem appMarketItem){
		this.appMarketItem=appMarketItem;
		CacheUtil.imageLoader(appMarketItem.use.iconFile,free_app_img);
		
		setName(appMarketItem.appName);
	}
	
	/**
	 * Names longer than six characters are split at length/2 onto two lines, so a seven-character
	 * name becomes three characters, a newline, then four; a six-character name stays on one line.
	 */
	public void setName(String Name){
		int length=Name.length();
		if(length>6){
			String firstStr=Name.substring(0, length/2);
			String lastStr=Name.substring(length/2, length);
			Name=firstStr+"\n"+lastStr;
		}
		free_app_name.setText(Name);
	}
	
	/**
	 * The inner layout's parent must supply FrameLayout.LayoutParams, or the cast throws
	 * ClassCastException.
	 */
	public void setWidth(int Width){
		LayoutParams laParams=(LayoutParams)free_app_framelayout.getLayoutParams();
		laParams.width=Width;
		free_app_framelayout.setLayoutParams(laParams);
	}


	public AppItemFrameLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.free_app_item, this);
		
		free_app_normal_module=(LinearLayout) findViewById(R.id.free_app_normal_module);
		free_app_img=(ImageView) findViewById(R.id.app_img);
		free_app_name=(TextView) findViewById(R.id.app_name);

		free_app_framelayout=(RelativeLayout) findViewById(R.id.free_app_framelayout);
		
		// Only the module listens, so taps elsewhere on the tile are not handled here.
		free_app_normal_module.setOnClickListener(this);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_app_normal_module:
			SystemUtil.clickApp(mContext, appMarketItem);
			break;
		}
	}

}
