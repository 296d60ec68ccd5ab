/*
 * Shows one tile per enabled custom app from UserDefinedDb. The static instance points at the
 * fragment whose view currently exists, so notice() can rebuild the tiles without holding a
 * reference; onCreateView sets it and onDestroyView clears it. show always empties the layout
 * first, so repeated calls never duplicate tiles, and it shows an empty message when no tile was
 * added.
 */
package com.jalvilin.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvilin.R;
import com.jalvilin.entity.UserDefinedSoftware;
import com.jalvilin.storage.db.UserDefinedDb;
import com.jalvilin.ui.activity.UserAppActivity;
import com.jaldera.ellipsis.widget.AppItemDefined;

/**
 * 用户定制的应用：显示 tb_user_defined 中启用的应用，点击打开；流量信息刷新后由 notice() 重新显示
 */
public class UserDefinedFragment extends Fragment {

	/**
	 * Non-null only while a view exists; notice reads it.
	 */
	private static UserDefinedFragment instance;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_user_defined, container, false);
		instance = this;
		show();
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared only if it still points here, so a newer fragment that registered in the
		// meantime is not forgotten.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 通知当前显示的定制应用重新加载
	 */
	public static void notice() {
		// getActivity must be non-null because show uses it for the package manager and the
		// database.
		if (instance != null && instance.getActivity() != null) {
			instance.show();
		}
	}

	private void show() {
		LinearLayout content = (LinearLayout) mView.findViewById(R.id.user_defined_content);
		content.removeAllViews();
		PackageManager pm = getActivity().getPackageManager();
		UserDefinedDb db = new UserDefinedDb(getActivity());
		// Each tile is a sixth of the screen width; for example, 1080 pixels gives 180 per tile.
		int width = getResources().getDisplayMetrics().widthPixels / 6;
		for (UserDefinedSoftware software : db.GetAllSoftware()) {
			// Apps in the table that are not enabled are skipped and leave no tile.
			if (!db.PacKNameIsEnabled(software.packName)) {
				continue;
			}
			UserAppActivity.AppInstall app = new UserAppActivity.AppInstall();
			try {
				app.appIcon = pm.getApplicationInfo(software.packName, 0).loadIcon(pm);
			} catch (PackageManager.NameNotFoundException e) {
				// 已卸载：图块仍显示，点击时提示
				e.printStackTrace();
			}
			app.appName = software.appName;
			app.packageName = software.packName;
			app.state = 1;
			AppItemDefined item = new AppItemDefined(getActivity());
			item.setAppUserDefined(app);
			item.setWidth(width);
			content.addView(item);
		}
		// Depends on tiles actually added, so a table holding only disabled apps also shows the
		// empty message.
		mView.findViewById(R.id.user_defined_empty).setVisibility(
				content.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
