/*
 * Settings screen that opens the FAQ and feedback screens, checks for a newer version, and shows
 * the logout dialog. initWidget inflates the layout, finds each row and registers the activity
 * itself as their click listener. widgetClick then branches on the clicked view's id. The version
 * check requests a JSON document and handles the reply in a Handler. That reply either opens
 * DialogVersion with the update data or shows a toast saying no update is needed.
 */
package com.jalvilin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.entity.UpdateData;
import com.jalvilin.ui.widget.dialog.DialogExit;
import com.jalvilin.ui.widget.dialog.DialogVersion;
import com.jalvilin.util.SystemUtil;
import com.google.gson.Gson;

public class SettingActivity extends BaseActivity {
	//常见问题
	private LinearLayout answer;
	//意见反馈
	private LinearLayout feedback;
	//版本检测
	private LinearLayout versionCheck;
	//关于
	private LinearLayout aboutJalvilin;
	//退出登录
	private LinearLayout quit;
	//返回
	private ImageView back;
	@Override
	public void initWidget() {
		// The layout must be set before any findViewById call, or every lookup returns null and
		// the listener registration below throws.
		setContentView(R.layout.activity_setting);
		answer=(LinearLayout) findViewById(R.id.answer);
		feedback=(LinearLayout) findViewById(R.id.feedback);
		versionCheck=(LinearLayout) findViewById(R.id.version_check);
		aboutJalvilin=(LinearLayout) findViewById(R.id.about_jalvilin);
		quit=(LinearLayout) findViewById(R.id.personal_quit);
		back=(ImageView) findViewById(R.id.setting_back);
		
		answer.setOnClickListener(this);
		feedback.setOnClickListener(this);
		versionCheck.setOnClickListener(this);
		aboutJalvilin.setOnClickListener(this);
		quit.setOnClickListener(this);
		back.setOnClickListener(this);
		
	}

	@Override
	public void widgetClick(View v) {
		// Clicks on the about row reach the default branch, so they do nothing here.
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.answer:
			Intent intent=new Intent(getApplicationContext(),AnswerActivity.class);
			startActivity(intent);
			break;
		case R.id.feedback:
			Intent intent1=new Intent(getApplicationContext(),FeebackActivity.class);
			startActivity(intent1);
			break;
		case R.id.version_check:
			CheckUpdate();
			break;
		case R.id.personal_quit:
			DialogExit de=new DialogExit(this);
			de.show();
			break;
		default:
			break;
		}
	}
	//版本检测
	public void CheckUpdate(){
		// The no-argument Handler binds to the calling thread's Looper, here the UI thread, so
		// startActivity and Toast inside handleMessage run on the main thread.
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what == 1 is treated as a successful reply, with the JSON text in obj; any
				// other value is ignored.
				if (msg.what==1) {
					//请求成功
					Gson gson = new Gson();
					// A null parse result, a missing version string or an unparseable number all
					// end in the catch below, which only prints the stack trace.
					try {
						UpdateData appUpdate = gson.fromJson((String)msg.obj, UpdateData.class);

							
							if (appUpdate.data != null) {
								//解析成功
								int currentVersionCode = SystemUtil.getVersionCode(getApplicationContext());
								String s_version;
								// If a "V" appears anywhere, the first character is dropped, e.g.
								// "V12" becomes "12".
								if (appUpdate.data.version.contains("V")) {
									s_version = appUpdate.data.version.substring(1, appUpdate.data.version.length());
								}else {
									s_version = appUpdate.data.version;
								}
								String version= SystemUtil.getVersionName(getApplicationContext());
								// The server version is parsed as a double and compared with the
								// integer version code. For example, "12" gives 12.0 > 11 and
								// opens the dialog, while an equal or lower value shows the toast.
								if (Double.parseDouble(s_version)>currentVersionCode) {
									Intent intent=new Intent(getApplicationContext(),DialogVersion.class);
									Bundle bundle=new Bundle();
									// putSerializable requires appUpdate.data to be Serializable;
									// DialogVersion receives it under the key "data".
									bundle.putSerializable("data", appUpdate.data);
									intent.putExtras(bundle);
									startActivity(intent);
								}else{
									Toast.makeText(getApplicationContext(), "您的版本为"+version+",已经是最新版本，无需更新", Toast.LENGTH_SHORT).show();
								}
							}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					//请求失败
				}
			};
		};
		SystemUtil.getResource(getApplicationContext(), "https://m.appstore.example/1.b.1/version", handler);
	}

	

}
