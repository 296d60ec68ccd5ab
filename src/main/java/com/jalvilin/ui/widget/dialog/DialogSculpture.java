/*
 * Displays the image at a given URL in a dialog with no title bar, anchored to the top of the
 * screen. The image is loaded through CacheUtil.imageLoader, which applies its placeholder and
 * fade-in options.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;

import com.jalvilin.R;
import com.jalvilin.util.CacheUtil;

public class DialogSculpture extends Dialog {

	private ImageView sculpture;
	private String url;
	private Context mContext;
	public DialogSculpture(Context context,String url) {
		super(context);
		mContext=context;
		this.url=url;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.TOP);
		setContentView(R.layout.dialog_sculpture);
		sculpture=(ImageView) findViewById(R.id.sculpture);
		CacheUtil.imageLoader(url, sculpture);
		
	}

}
