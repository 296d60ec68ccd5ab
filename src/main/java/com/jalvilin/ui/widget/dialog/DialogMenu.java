/*
 * Shows a full-width menu dialog at the bottom of the screen, 70% opaque, with three actions:
 * check for updates, open an exit dialog, or close. Every click goes through onClick. The update
 * action starts an asynchronous request through SystemUtil.getResource and passes it a Handler.
 * The Handler's handleMessage parses the reply into UpdateData and then either launches
 * DialogVersion with that data or shows an up-to-date toast. onCreate must inflate the layout
 * before init looks up the views by id, and setParams then adjusts the window attributes.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.jalvilin.R;
import com.jalvilin.entity.UpdateData;
import com.jalvilin.util.SystemUtil;
import com.google.gson.Gson;

public class DialogMenu extends Dialog implements View.OnClickListener {

	private Button cancer;
	private TextView update,quit;
	private Context mContext;
	private static final String TAG = "DialogMenu";
	public DialogMenu(Context context) {
		super(context);
		mContext=context;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_menu);
		init();
		setParams();
	}

	private void init() {
		cancer=(Button) findViewById(R.id.menu_cancer);
		quit=(TextView) findViewById(R.id.menu_quit);
		update=(TextView) findViewById(R.id.menu_update);
		cancer.setOnClickListener(this);
		quit.setOnClickListener(this);
		update.setOnClickListener(this);
	}

	private void setParams() {
		 Window window = this.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

	        // The width is the display width in pixels, so the dialog spans the screen, and an
	        // alpha of 0.7 applies to the whole window.
	        lp.width = wm.getDefaultDisplay().getWidth();
	        lp.gravity = Gravity.BOTTOM;
	        lp.alpha = 0.7f;
	        window.setAttributes(lp);
	        
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes the dialog, but the event is still passed to super so default key
		// handling continues.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_update:
			// CheckUpdate only starts the request, and the menu is dismissed at once, so the
			// result arrives after the menu is gone and is shown through mContext.
			CheckUpdate(mContext);
			dismiss();
			break;
		case R.id.menu_quit:
			// The exit dialog opens on top without dismissing this menu.
			new DialogExit(mContext).show();
			break;
		case R.id.menu_cancer:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 软件版本监测
	 */
	public void CheckUpdate(final Context context) {
		
		// The no-argument Handler binds to the calling thread's looper, here the UI thread through
		// onClick, so handleMessage can start activities and show toasts.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Only what == 1 is handled, with obj cast to the JSON text; any other code is
				// ignored.
				if (msg.what == 1) {
					Log.i(TAG, "msg=" + msg.obj);
					Gson gson = new Gson();
					String result = (String) msg.obj;
					try {
						// A parse failure, a null version or a non-numeric version falls into the
						// catch and is only printed, so the user sees nothing.
						UpdateData appUpdate = GsonInstrumentation.fromJson(gson, result, UpdateData.class);
						if (appUpdate.data != null) {
							int currentVersionCode = SystemUtil
									.getVersionCode(context);
							Log.i(TAG, "currentVersionCode="
									+ currentVersionCode);
							Log.i(TAG,
									"appUpdate.data.version="
											+ appUpdate.data.version);
							String currentversion;
							// If "V" appears anywhere, the first character is removed, e.g. "V3"
							// becomes "3".
							if (appUpdate.data.version.contains("V")) {
								currentversion = appUpdate.data.version
										.substring(1,
												appUpdate.data.version.length());
							} else {
								currentversion = appUpdate.data.version;
							}
							String version= SystemUtil.getVersionName(mContext);
							// The server version, parsed as a double, is compared with the integer
							// version code. For example, "V3" against code 2 gives 3.0 > 2 and
							// opens DialogVersion, while code 3 shows the toast with the local
							// version name.
							if (Double.parseDouble(currentversion) > currentVersionCode) {
								Intent intent = new Intent(mContext,
										DialogVersion.class);// 进入
								Bundle bundle = new Bundle();
								// DialogVersion reads this object back under the same "data" key.
								bundle.putSerializable("data", appUpdate.data);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							} else {
								Toast.makeText(
										mContext, "您的版本为"+ version + ",已经是最新版本，无需更新",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					int what = msg.what;
				}
			}
		};
		SystemUtil.getResource(context,"https://m.app.example/1.b.1/version", handler);

	}
}
