/*
 * Feeds a list of installed apps, one row each with icon, name, size and an uninstall button that
 * hands the package to the system uninstall screen. Rows are recycled through a ViewHolder kept in
 * the view's tag. The list reference is used as given, so a new list from setData, or a change to
 * the current one, shows only after the caller calls notifyDataSetChanged.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppManage;

import java.util.List;

/**
 * 卸载管理：列出已安装的应用，点击“卸载”交给系统卸载
 */
public class AppUnistallAdapter extends BaseAdapter {
	private List<AppManage> data;
	private Context context;

	public AppUnistallAdapter(List<AppManage> data, Context context) {
		this.data = data;
		this.context = context;
	}

	/**
	 * Does not notify the list view; the caller must call notifyDataSetChanged afterward.
	 */
	public void setData(List<AppManage> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data arrives.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the row's root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_app_unistall, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.unistall_icon);
			holder.name = (TextView) convertView.findViewById(R.id.unistall_name);
			holder.size = (TextView) convertView.findViewById(R.id.unistall_size);
			holder.uninstall = (Button) convertView.findViewById(R.id.unistall_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AppManage app = data.get(position);
		holder.icon.setImageDrawable(app.getAppIcon());
		holder.name.setText(app.getAppName());
		holder.size.setText("大小：" + app.getAppSize() + "M");
		// A new listener is set on every bind, so a recycled row always uninstalls the app it
		// currently shows.
		holder.uninstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.getPkgName()));
				// Needed when starting an activity from a Context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		Button uninstall;
	}
}
