/*
 * A bottom-anchored menu dialog with update, quit and cancel entries. onCreate inflates the
 * layout, wires the entries, then stretches the window to full display width with partial
 * transparency. The update entry starts an asynchronous version check: SystemUtil.getResource
 * fetches the version URL and posts the result to a Handler, which parses it into UpdateData,
 * compares it with the installed version code, and shows either an install prompt or an up-to-date
 * toast. Every entry dismisses the menu right away, so the check's outcome appears after the menu
 * has closed.
 */
package com.jaldera.ellipsis.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jaldera.ellipsis.app.AppManager;
import com.jalvilin.entity.UpdateData;
import com.jaldera.ellipsis.util.AlertDialogButtonListener;
import com.jalvilin.util.SystemUtil;
import com.jaldera.ellipsis.util.UpdateAppThread;

public class DialogMenu extends Dialog implements View.OnClickListener {

	private static final String TAG = "DialogMenu";
	private Context mContext;
	private Button cancer;
	private TextView update, quit;

	public DialogMenu(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_menu);
		init();
		setParams();
	}

	/**
	 * 初始化并设置组件
	 * */
	private void init() {
		cancer = (Button) findViewById(R.id.menu_cancer);
		quit = (TextView) findViewById(R.id.menu_quit);
		update = (TextView) findViewById(R.id.menu_update);
		cancer.setOnClickListener(this);
		quit.setOnClickListener(this);
		update.setOnClickListener(this);
	}

	/**
	 * 设置参数，包括尺寸，位置，透明度等属性
	 * */
	private void setParams() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// The width comes from the default display in pixels, so the menu spans the screen. An
		// alpha of 0.7 makes the whole window, content included, partly transparent.
		params.width = wm.getDefaultDisplay().getWidth();
		params.gravity = Gravity.BOTTOM;
		params.alpha = (float) 0.7;
		window.setAttributes(params);
	}

	/***拦截菜单键事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes the dialog, but the event still goes to super, so default key
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_update:
			// This only starts the request. The later result uses the captured context, not this
			// dialog, so dismissing immediately is fine.
			CheckUpdate(mContext);
			this.dismiss();
			break;
		case R.id.menu_quit:
			AppManager.AppExit(mContext);
			this.dismiss();
			break;
		case R.id.menu_cancer:
			this.dismiss();
			break;
		}
	}
	
	
	/***检查更新*/
	public void CheckUpdate(final Context context){
    	// Created without a Looper argument, the handler binds to the calling thread's looper,
    	// here the UI thread of onClick. what == 1 means success, with obj holding the response
    	// text. Any other code is ignored.
    	Handler mHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			if(msg.what == 1){
    				Gson gson = new Gson();
    		    	String result = (String) msg.obj;
    		    	try {
    		    		final UpdateData appUpdate =  gson.fromJson(result, UpdateData.class);
    		    		if (appUpdate.data != null) {
    		        		int currentVersionCode = SystemUtil.getVersionCode(context);// 获取当前版本
    		        		Log.i(TAG, "currentVersionCode=" + currentVersionCode);
    		        		Log.i(TAG, "appUpdate.data.version=" + appUpdate.data.version);
    		        		String currentversion;
    		        		// If the version text contains "V", its first character is dropped.
    		        		// For example, "V12" becomes "12", while "12" is kept as is.
    		        		if(appUpdate.data.version.contains("V")){
    		        			currentversion = appUpdate.data.version.substring(1, appUpdate.data.version.length());
    		        		}else{
    		        			currentversion = appUpdate.data.version;
    		        		}
    		    			// The server version is compared as a double against the integer
    		    			// version code. With "12" and installed code 11, 12.0 > 11 shows the
    		    			// prompt. With 12 or higher installed, the up-to-date toast is shown.
    		    			if (Double.parseDouble(currentversion) > currentVersionCode) {
    		    				SystemUtil.showAlertDialog(context, 0, "检测到新版本", new String[]{"取消","安装"}, new AlertDialogButtonListener (){
    		    					@Override
    		    					public void onButtonClickListener(int ButtonCode, DialogInterface dialog) {
    		    						// Button code 1 is the second label, install, which starts
    		    						// UpdateAppThread with appFile. Either button closes the
    		    						// alert.
    		    						if(ButtonCode == 1){
    		    							new UpdateAppThread(context, appUpdate.data.appFile).start();
    		    						}
    		    						dialog.dismiss();
    		    					}
    		    				});
    		    			}else{
    		    				Toast.makeText(mContext, "您的版本为最新版本，无需更新" ,Toast.LENGTH_SHORT).show();
    		    			}
    		    		}
    		    	} catch (Exception e) {
    		    		e.printStackTrace();
    		    	}
    			}else{
    				int code = msg.what;
    			}
    		}
    	};
    	SystemUtil.getResource(context, "https://m.appserver.example/1.b.1/version", mHandler);
    }
}
