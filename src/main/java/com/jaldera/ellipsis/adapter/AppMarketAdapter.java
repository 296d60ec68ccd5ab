/*
 * Binds market apps to item_app_mark rows, choosing the button label from whether the package is
 * installed and from the first download job found by package name. A button click repeats the same
 * checks at click time to open the app, install the finished file or start a download through
 * SystemUtil. A row click opens AppDetailActivity and, when the item's freeCount is positive, runs
 * GetDataTask to save a record in RecordAppDb off the main thread.
 */
package com.jaldera.ellipsis.adapter;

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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jaldera.ellipsis.app.EllipsisApplication;
import com.jaldera.ellipsis.db.RecordAppDb;
import com.jaldera.ellipsis.download.text.DownloadJob;
import com.jaldera.ellipsis.download.text.DownloadManager;
import com.jalvilin.entity.AppMarketItem;
import com.jaldera.ellipsis.util.CacheUtil;
import com.jalvilin.util.SystemUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于加载应用列表数据的适配器.
 */
public class AppMarketAdapter extends BaseAdapter {

	private Context mContext;
	private List<AppMarketItem> data;
	DownloadManager mDownloadManager;

	private DisplayImageOptions options;

	/**
	 * imageloader的使用和定义
	 */
	ImageLoader Loader = ImageLoader.getInstance();

	/**
	 * 使用可变控件
	 **/
	ViewHolder holder = null;

	public AppMarketAdapter(List<AppMarketItem> data, Context context) {
		this.data = data;
		this.mContext = context;
		mDownloadManager = EllipsisApplication.getInstance()
				.getDownloadManager();
	}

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

	int pos = 0;

	@Override
	public View getView(final int position, View convertView,
			final android.view.ViewGroup parent) {
		final AppMarketItem info = data.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_app_mark, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position > getCount() - 1) {
			convertView = null;
		} else {
			holder.download_unmber.setText(info.downloadTimes + "次下载");
			holder.tv_title.setText(info.appName);
			holder.appsize.setText("大小：" + info.appSize + "M");
			holder.tv_content.setText(info.appDescription);
			try {
				// An adId of 0 in download selects the icon from use; any other adId takes the
				// icon from download.
				if (info.download.adId == 0) {
					CacheUtil.imageLoaderIcon(info.use.iconFile,
							holder.iv_thumb, CacheUtil.optionsIcon());
				} else {
					CacheUtil.imageLoaderIcon(info.download.iconFile,
							holder.iv_thumb, CacheUtil.optionsIcon());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The badge needs both a nonzero adId and a positive count; for example adId 7 with
			// freeCount 0 stays hidden.
			if (info.use.adId != 0 && info.use.freeCount > 0) {
				holder.mian.setVisibility(View.VISIBLE);
			} else {
				holder.mian.setVisibility(View.GONE);
			}
			// Same rule for the other badge, using download's adId and giveCount.
			if (info.download.adId != 0 && info.download.giveCount > 0) {
				holder.song.setVisibility(View.VISIBLE);
			} else {
				holder.song.setVisibility(View.GONE);
			}
			// Text and background are reset on every bind, because a recycled row would otherwise
			// keep the open or install state of its last app.
			holder.btn_download.setText("下载");
			holder.btn_download
					.setBackgroundResource(R.drawable.btn_download_selecto3r);

			// Looked up by package name with no URL; the list is captured by the click listener,
			// but the first job's status is read again on each click.
			final List<DownloadJob> downloadJobList = mDownloadManager
					.getFindAllDownloads(null, info.packageName);

			if (SystemUtil.isAppInstalled(mContext, info.packageName)) {// 应用已安装？
				holder.btn_download.setText("打开");
				holder.btn_download
						.setBackgroundResource(R.drawable.btn_download_open);

			} else {// 应用未安装
				// Install label only when the app is absent and the first job has status 1;
				// otherwise the "下载" label set above stays.
				if (downloadJobList != null
						&& downloadJobList.size() > 0
						&& downloadJobList.get(0).getStatus() == 1) {// 下载完成？
					holder.btn_download.setText("安装");
				}
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Serializable> data = new HashMap<String, Serializable>();
					data.put("appMarketItem", info);
					data.put("title", "App详情");
					SystemUtil.startActivity(AppDetailActivity.class, data,
							mContext);
					if (info.freeCount > 0) {
						new GetDataTask().execute(info);
					}
				}
			});

			holder.btn_download.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (SystemUtil.isAppInstalled(mContext, info.packageName)) {// 应用已安装？
						// A positive use.freeCount launches through a SystemUtil instance with
						// use.adId; otherwise the static startApp opens the app.
						if (info.use.freeCount > 0) {
							SystemUtil systemUtil = new SystemUtil(mContext);
							systemUtil.startApp(info.packageName,
									info.use.adId, mContext);
						} else {
							SystemUtil.startApp(info.packageName, mContext);
						}
					} else {// 应用未安装
						if (downloadJobList != null
								&& downloadJobList.size() > 0
								&& downloadJobList.get(0).getStatus() == 1) {// 下载完成？
							// Installs from the source path stored on the job entity.
							SystemUtil.installApk(mContext, downloadJobList
									.get(0).getEntity().getSrcPath());
						}

						else {
							try {
								SystemUtil.addDownload(mContext, info);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Saves the item's adId as a string with its first category id; the result is saveRecord's
	 * value, or 1 if anything throws, including an empty categoryIds array.
	 */
	public class GetDataTask extends AsyncTask<AppMarketItem, Void, Integer> {

		@Override
		protected Integer doInBackground(AppMarketItem... arg0) {
			RecordAppDb appDb = new RecordAppDb(mContext);
			int result;
			try {
				result = appDb.saveRecord(String.valueOf(arg0[0].adId),
						arg0[0].categoryIds[0]);
			} catch (Exception e) {
				e.printStackTrace();
			   return 1;
			}
			return result;
		}
	}

	/**
	 * APP名称 图标 用户下载量 下载任务列表 下载状态
	 * 
	 */
	public class ViewHolder {
		/**
		 * ViewUtils.inject fills these from item_app_mark by id, including the private badge
		 * fields song and mian that getView reads directly.
		 */
		@ViewInject(R.id.ic_app)
		public ImageView iv_thumb;

		@ViewInject(R.id.app_name)
		public TextView tv_title;

		@ViewInject(R.id.user_ins)
		public TextView downloadnumber;

		@ViewInject(R.id.app_size)
		public TextView appsize;

		@ViewInject(R.id.app_info)
		public TextView tv_content;

		@ViewInject(R.id.btn)
		public Button btn_download;

		@ViewInject(R.id.download_unmber)
		public TextView download_unmber;

		@ViewInject(R.id.song)
		private ImageView song;

		@ViewInject(R.id.mian)
		private ImageView mian;

	}

}
