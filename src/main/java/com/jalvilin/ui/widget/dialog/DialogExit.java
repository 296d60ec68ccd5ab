/*
 * Gives three buttons. Logout blanks the stored session in the "UserInfo" preferences, resets
 * ConstantData.LoginState and shows a toast. Exit closes the dialog and hands over to
 * AppManager.AppExit. Cancel only dismisses. The logout button is hidden when
 * SystemUtil.LoginState() reports no login, so it can only be pressed while signed in.
 */
package com.jalvilin.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.app.AppManager;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.util.SystemUtil;
import com.jaldera.ellipsis.constant.ConstantData;

/**
 * 退出：退出登录（清除保存的用户信息）或退出应用（关闭所有界面和服务）
 */
public class DialogExit extends Dialog implements View.OnClickListener {

	private Context mContext;
	private Button logout, exit, cancel;

	public DialogExit(Context context) {
		// The context is kept for the toast and for AppManager.AppExit, which both run after the
		// dialog may already be dismissed.
		super(context, R.style.MyDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);
		logout = (Button) findViewById(R.id.exit_logout);
		exit = (Button) findViewById(R.id.exit_app);
		cancel = (Button) findViewById(R.id.exit_cancel);
		// onCreate runs only the first time the dialog is shown, so this check reflects the login
		// state at that moment.
		if (!SystemUtil.LoginState()) {
			logout.setVisibility(View.GONE);
		}
		logout.setOnClickListener(this);
		exit.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_logout:
			// Each key is overwritten with an empty value, or 0 for providerId, rather than
			// removed, so readers of these keys find them blank after logout.
			SavePreferences.save("accesstoken", "", "UserInfo");
			SavePreferences.save("phone", "", "UserInfo");
			SavePreferences.save("providerId", 0, "UserInfo");
			SavePreferences.save("validatedId", "", "UserInfo");
			ConstantData.LoginState = 0;
			Toast.makeText(mContext, "已退出登录", Toast.LENGTH_SHORT).show();
			dismiss();
			break;
		case R.id.exit_app:
			// The dialog is dismissed first, so its window is gone before AppManager.AppExit
			// closes the app.
			dismiss();
			AppManager.AppExit(mContext);
			break;
		case R.id.exit_cancel:
			dismiss();
			break;
		}
	}
}
