/*
 * Binds AppMarketItem entries to list rows showing name, description, size, download count, icon
 * and two badges, without tracking download progress. The button's label and background depend
 * only on whether the package is installed, and a button tap acts only for installed apps. Tapping
 * the row opens the detail screen and, when the item has free uses, records the visit in the
 * background through GetDataTask.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.storage.db.RecordAppDb;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.SystemUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMarketAdapter extends BaseAdapter {

	ImageLoader Loader;
	private DisplayImageOptions options;
	private List<AppMarketItem> data;
	Context mContext;
	/**
	 * Shared by all getView calls and overwritten on each one, so it only refers to the most
	 * recently bound row.
	 */
	ViewHolder holder = null;
	int pos = 0;

	public AppMarketAdapter(List<AppMarketItem> data, Context context) {
		Loader = ImageLoader.getInstance();
		this.data = data;
		this.mContext = context;

	}

	/**
	 * Only the list reference is replaced. The caller must call notifyDataSetChanged for the list
	 * to redraw.
	 */
	public void setAllData(List<AppMarketItem> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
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
		final AppMarketItem item = data.get(position);
		// A new row is inflated only when there is no view to recycle. Its injected holder is kept
		// as the view's tag so reuse skips the lookups.
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_app_mark, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position > getCount() - 1) {
			return null;
		}
		holder.download_unmber.setText(item.downloadTimes + "次下载");
		holder.tv_title.setText(item.appName);
		holder.appsize.setText("大小：" + item.appSize + "M");
		holder.tv_content.setText(item.appDescription);
		try {
			// Takes the icon from the use section when download.adId is 0, otherwise from the
			// download section. Load exceptions are only printed.
			if (item.download.adId == 0) {
				CacheUtil.imageLoaderIcon(item.use.iconFile, holder.iv_thumb,
						CacheUtil.optionsIcon());
			} else {
				CacheUtil.imageLoaderIcon(item.download.iconFile,
						holder.iv_thumb, CacheUtil.optionsIcon());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// mian shows only with a nonzero use.adId and a positive use.freeCount. song needs a
		// nonzero download.adId and a positive download.giveCount.
		if (item.use.adId == 0) {
			holder.mian.setVisibility(View.GONE);
		} else if (item.use.freeCount <= 0) {
			holder.mian.setVisibility(View.GONE);
		} else {
			holder.mian.setVisibility(View.VISIBLE);
		}
		if (item.download.adId == 0) {
			holder.song.setVisibility(View.GONE);
		} else if (item.download.giveCount <= 0) {
			holder.song.setVisibility(View.GONE);
		} else {
			holder.song.setVisibility(View.VISIBLE);
		}
		// Label and background are reset on every bind because rows are recycled. Without this, a
		// reused view could keep the open style of an earlier installed app.
		holder.btn_download.setText("下载");
		holder.btn_download.setBackgroundResource(R.drawable.btn_download_selecto3r);
		if (SystemUtil.isAppInstalled(item.packageName)) {
			holder.btn_download.setText("打开");
			holder.btn_download.setBackgroundResource(R.drawable.btn_download_open);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("appMarketItem", item);
				map.put("title", "App详情");
				SystemUtil.startActivity(AppDetailActivity.class, map, mContext);
				// The visit is recorded only for items whose getFreeCount is above zero, after the
				// detail screen has been started.
				if (item.getFreeCount() > 0) {
					new GetDataTask().execute(item);
				}
			}
		});
		holder.btn_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// For apps that are not installed the tap does nothing.
				if (SystemUtil.isAppInstalled(item.packageName)) {
					SystemUtil.clickApp(mContext, item);
				}

			}
		});

		return convertView;
	}

	/**
	 * ViewUtils.inject fills these fields from the matching ids in item_app_mark.
	 */
	public class ViewHolder {
		@ViewInject(R.id.ic_app)
		public ImageView iv_thumb;
		@ViewInject(R.id.mian)
		private ImageView mian;
		@ViewInject(R.id.song)
		private ImageView song;
		@ViewInject(R.id.btn)
		public Button btn_download;
		@ViewInject(R.id.app_name)
		public TextView tv_title;
		@ViewInject(R.id.app_info)
		public TextView tv_content;
		@ViewInject(R.id.user_ins)
		public TextView downloadnumber;
		@ViewInject(R.id.download_unmber)
		public TextView download_unmber;
		@ViewInject(R.id.app_size)
		public TextView appsize;
	}

	/**
	 * Saves a visit record off the UI thread, keyed by the download adId if nonzero, else the use
	 * adId, else 0, plus the first category id. It returns saveRecord's result, or 1 when anything
	 * throws, including a missing first category.
	 */
	public class GetDataTask extends AsyncTask<AppMarketItem, Void, Integer> {

		@Override
		protected Integer doInBackground(AppMarketItem... params) {
			RecordAppDb db = new RecordAppDb(mContext);
			int id = 0;
			if (params[0].download.adId != 0) {
				id = params[0].download.adId;
			} else if (params[0].use.adId != 0) {
				id = params[0].use.adId;
			}

			int result = 0;
			try {

				result = db.saveRecord(String.valueOf(id),
						String.valueOf(params[0].categoryIds[0]));

			} catch (Exception e) {
				result = 1;
				e.printStackTrace();

			}
			return result;
		}
	}

}
