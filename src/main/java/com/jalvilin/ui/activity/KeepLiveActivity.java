/*
 * Shows an activity whose window is shrunk to a single pixel in the top-left corner, and closes it
 * the next time it returns to the foreground after a pause. onPause sets state, and onResume
 * checks it before calling finish, so the first resume after creation keeps the activity open.
 */
package com.jalvilin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class KeepLiveActivity extends Activity{
	
	private static final String TAG="keeplive";
	/**
	 * Stays 0 until the first onPause. Once it is 1, the next onResume finishes the activity.
	 */
	private int state=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "KeepLiveActivity----Oncreate()" );

		// 获取窗口对象
		Window window = this.getWindow();
		// 设置Activity在左上角
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		// 打开的时候指定大小
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.height = 1;
		params.width = 1;
		window.setAttributes(params);

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "KeepLiveActivity----onResume()" );
		if(1==state){
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "KeepLiveActivity----onPause()" );
		state=1;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "KeepLiveActivity----onDestroy()" );
	}

}
