/*
 * Activity shown as a dialog that presents an available update's version name and change notes,
 * read from the serialized "data" extra that DialogMenu supplies. Tapping update clears the app
 * databases, starts UpdateAppThread with the update's file and closes the activity. The back key
 * moves the whole task to the background instead of closing this prompt.
 */
package com.jalvilin.ui.widget.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.entity.AppUpdate;
import com.jalvilin.ui.activity.BaseActivity;
import com.jalvilin.util.DataCleanManagerUtil;
import com.jalvilin.util.UpdateAppThread;

public class DialogVersion extends BaseActivity {

	private Button update;
	private TextView versionName, updateContent;
	private AppUpdate appUpdate;

	@Override
	public void initWidget() {
		setContentView(R.layout.dialog_versionup);
		// The extra must be present and must be an AppUpdate; otherwise this line throws before
		// any view is set.
		appUpdate = (AppUpdate) getIntent().getExtras().getSerializable("data");
		versionName = (TextView) findViewById(R.id.version);
		updateContent = (TextView) findViewById(R.id.version_content);
		update = (Button) findViewById(R.id.update);
		versionName.setText("【" + appUpdate.versionName + "】" + " 新版上线");
		updateContent.setText(appUpdate.updateContent);
		update.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.update:
			// The databases are cleared before the download thread starts, and the thread receives
			// the application context rather than this activity, which finishes right after.
			DataCleanManagerUtil.cleanDatabases(getApplication());// 清除缓存
			new UpdateAppThread(JalvilinApplication.getContext(),
					appUpdate.appFile).start();
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes back, so the default finish never runs for it.
			moveTaskToBack(true);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void finish() {
		super.finish();
		// The close animation is applied on every finish, including the one after the update tap.
		overridePendingTransition(R.anim.activity_close, 0);
	}
}
