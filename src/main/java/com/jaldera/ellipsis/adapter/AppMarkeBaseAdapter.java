/*
 * Binds market apps to item_app_mark rows and ties each row to a download job from the
 * application's DownloadManager, found by the item's appFile URL with its placeholders removed.
 * The constructor registers the adapter as a DownloadObserver, so onDownloadChanged passes each
 * job to stateHelper under its entity URL and asks for an update, while getView links that same
 * URL to the row view. MyUIStateHelper sets the button text, visibility and click listener from
 * the job's status number. mContext is static and shared by every instance, and the static
 * listener factories read it.
 */
package com.jaldera.ellipsis.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvilin.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jaldera.ellipsis.app.EllipsisApplication;
import com.jaldera.ellipsis.download.text.DownloadHelper;
import com.jaldera.ellipsis.download.text.DownloadJob;
import com.jaldera.ellipsis.download.text.DownloadManager;
import com.jaldera.ellipsis.download.text.DownloadObserver;
import com.jalvilin.entity.AppMarketItem;
import com.jaldera.ellipsis.util.CacheUtil;
import com.jalvilin.util.SystemUtil;
import com.jaldera.ellipsis.util.UIStateHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于加载应用列表数据的适配器.
 */
@SuppressLint("SdCardPath")
public class AppMarkeBaseAdapter extends BaseAdapter implements
		DownloadObserver {

	/**
	 * Each constructor overwrites this, so all instances and the static installListener use the
	 * context of the adapter built last.
	 */
	private static Context mContext;
	private List<AppMarketItem> data;
	private DownloadManager mDownloadManager;
	public AppMarkeBaseAdapter mthis;
	private DisplayImageOptions options;

	/**
	 * imageloader的使用和定义
	 */
	ImageLoader Loader = ImageLoader.getInstance();

	/**
	 * 使用可变控件
	 **/
	ViewHolder holder = null;

	/**
	 * 实现下载UI统一布局 多条目下载
	 */
	private UIStateHelper<DownloadJob> stateHelper = new MyUIStateHelper();

	ArrayList<DownloadJob> job;

	/**
	 * Registers with the shared manager so download changes reach onDownloadChanged; job holds the
	 * job list as it was at this moment and is not refreshed.
	 */
	public AppMarkeBaseAdapter(List<AppMarketItem> data, Context context) {
		this.data = data;
		AppMarkeBaseAdapter.mContext = context;
		mDownloadManager = EllipsisApplication.getInstance()
				.getDownloadManager();
		mDownloadManager.registerDownloadObserver(this);
		job = mDownloadManager.getAllDownloads();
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

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list view
	 * to rebind.
	 */
	public void setAllData(List<AppMarketItem> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, final android.view.ViewGroup parent) {
		final AppMarketItem info = data.get(position);
		// Strips the ${slotId} and ${accessId} placeholders and writes the result back into the
		// item, so the key stays the same on every rebind; for example "a${slotId}b${accessId}"
		// becomes "ab".
		info.appFile = info.appFile.replace("${slotId}", "").replace(
				"${accessId}", "");
		if (convertView == null) {

			convertView = LayoutInflater.from(AppMarkeBaseAdapter.mContext)
					.inflate(R.layout.item_app_mark, null);

			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position > getCount() - 1) {
			convertView = null;
		} else {
			// The row updates live only if this string equals the entity URL used as the key in
			// onDownloadChanged.
			final String urlKey = info.appFile;
			// 判断下载的地址是否存在

			stateHelper.setView(urlKey, convertView);
			List<DownloadJob> downloadJob = mDownloadManager
					.getFindAllDownloads(urlKey, null);
			// Only the first matching job drives the row. Every bind of such a row that the user
			// has not paused (status 3) also sets the user-start flag, clears user-pause and calls
			// start(), which leaves a finished or running job as it is.
			if (downloadJob != null && downloadJob.size() > 0) {
				stateHelper.setState(urlKey, downloadJob.get(0));
				stateHelper.notiffyUpdateState(urlKey);
				// The listener reads the job's status when clicked, so it acts on the current
				// status without a rebind.
				holder.btn_download
						.setOnClickListener(DownloadControlListener(downloadJob
								.get(0)));
				if (downloadJob.get(0).getStatus() != 3) {
					downloadJob.get(0).setUserStart(true);
					downloadJob.get(0).setUserPause(false);
					downloadJob.get(0).start();
				}

			} else {
				// 如果不属于上述几种状态则为未下载
				holder.btn_download.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.GONE);
				holder.btn_download.setText("下载");
				/**
				 * 下载(增加下载进度条) 下载的地址 下载的名称 下载的图片地址 下载到的位置 下载完成后的数据
				 */
				holder.btn_download.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("SdCardPath")
					@Override
					public void onClick(View arg0) {

						try {
							// An encoding failure is only printed; the row is left as it is.
							SystemUtil.addDownload(mContext, info);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
				});
			}

			// 展示UI
			holder.tv_title.setText(info.appName);
			holder.appsize.setText("大小：" + info.appSize);
			holder.tv_content.setText(info.appDescription);

			try {
				// A failed image load is printed and binding continues with the row listeners.
				CacheUtil.imageLoader(info.iconFile, holder.iv_thumb);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// AppDetailActivity receives the item under "appMarketItem" and the page title
					// under "title".
					Map<String, Serializable> data = new HashMap<String, Serializable>();
					data.put("appMarketItem", info);
					data.put("title", "App详情");
					SystemUtil.startActivity(AppDetailActivity.class, data,
							AppMarkeBaseAdapter.mContext);
				}
			});

		}

		return convertView;
	}

	/**
	 * Acts only if the job's status is 1 at click time, installing the file at the path
	 * DownloadHelper builds from the job entity and the download directory; any other status makes
	 * the click do nothing.
	 */
	private static OnClickListener installListener(final DownloadJob state) {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (state.getStatus() == 1) {
					String path = DownloadHelper.getAbsolutePath(
							state.getEntity(),
							DownloadHelper.getDownloadPath());
					SystemUtil.installApk(mContext, path);
				}
			}
		};
	}

	/**
	 * 下载状态切换监听
	 */
	@SuppressWarnings("deprecation")
	private static android.view.View.OnClickListener DownloadControlListener(
			final DownloadJob state) {
		// Maps the status at click time to an action: 2 pauses, 3 and 5 set the user-start flag,
		// clear user-pause and start, 4 cancels, and 1 or any other value does nothing.
		return new OnClickListener() {
			DownloadJob state2 = state;

			@Override
			public void onClick(final View arg0) {
				switch (state.getStatus()) {
				case 2:
					state.pause();
					break;
				case 3:
					state.setUserStart(true);
					state.setUserPause(false);
					state.start();
					break;
				case 4:
					state.cancel();
					break;
				case 5:
					state.setUserStart(true);
					state.setUserPause(false);
					state.start();
					break;
				}
			}
		};
	}

	/**
	 * APP名称 图标 用户下载量 下载任务列表 下载状态
	 */
	public class ViewHolder {
		/**
		 * ViewUtils.inject fills each field from the view with the id in its annotation, so these
		 * ids must exist in item_app_mark.
		 */
		@ViewInject(R.id.ic_app)
		public ImageView iv_thumb;

		@ViewInject(R.id.app_name)
		public TextView tv_title;

		@ViewInject(R.id.user_ins)
		public TextView downloadnumber;

		@ViewInject(R.id.app_size)
		public TextView appsize;

		@ViewInject(R.id.ProgressBarAdt)
		public ProgressBar Progress;

		@ViewInject(R.id.app_info)
		public TextView tv_content;

		@ViewInject(R.id.btn)
		public Button btn_download;

		@ViewInject(R.id.ProgressView)
		public LinearLayout progressView;

	}

	/**
	 * Static, so it holds no adapter reference; it reaches the row only through the view handed to
	 * update.
	 */
	public static class MyUIStateHelper extends UIStateHelper<DownloadJob> {

		@Override
		protected void update(View view, DownloadJob downloadJob) {
			// The view's tag must be the ViewHolder set in getView, or this cast fails.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			
			changeDownloadBut(viewHolder, downloadJob);
		}

		public void changeDownloadBut(ViewHolder viewHolder,
				DownloadJob downloadJob) {
			// Both targets get the control listener first; selectView may then replace the
			// button's listener with the install one for status 1, so this order matters.
			viewHolder.progressView
					.setOnClickListener(DownloadControlListener(downloadJob));
			viewHolder.btn_download
					.setOnClickListener(DownloadControlListener(downloadJob));
			/**
			 * 下载状态改变内容变化
			 */
			selectView(viewHolder, downloadJob);
			// Runs after selectView and overrides its text: for status 3 the button reads "暂停中..."
			// rather than "暂停", and for status 4 "等待中..."; status 2 only moves the progress bar.
			switch (downloadJob.getStatus()) {
			case 2:
				viewHolder.Progress.setProgress(downloadJob.getProgress());
				break;

			case 3:
				viewHolder.btn_download.setText("暂停中...");
				break;

			case 4:
				viewHolder.btn_download.setText("等待中...");
				break;
			}

		}

		/**
		 * For status 2 the progress picks the layout: 0 shows the "等待" button, 100 shows "安装", and
		 * any other value such as 40 hides the button and shows the progress panel.
		 */
		public void selectView(ViewHolder viewHolder, DownloadJob downloadJob) {
			switch (downloadJob.getStatus()) {
			case 1:
				// 安装状态
				viewHolder.btn_download
						.setOnClickListener(AppMarkeBaseAdapter
								.installListener(downloadJob));
				viewHolder.btn_download.setText("安装");
				viewHolder.btn_download.setVisibility(View.VISIBLE);
				viewHolder.progressView.setVisibility(View.GONE);
				break;

			case 2:
				if (downloadJob.getProgress() == 0) {
					viewHolder.btn_download.setVisibility(View.VISIBLE);
					viewHolder.progressView.setVisibility(View.GONE);
					viewHolder.btn_download.setText("等待");
				} else if (downloadJob.getProgress() == 100) {
					viewHolder.btn_download.setText("安装");
					viewHolder.btn_download.setVisibility(View.VISIBLE);
					viewHolder.progressView.setVisibility(View.GONE);
				} else {
					viewHolder.btn_download.setVisibility(View.GONE);
					viewHolder.progressView.setVisibility(View.VISIBLE);
				}

				break;

			case 3:
				viewHolder.btn_download.setVisibility(View.VISIBLE);
				viewHolder.progressView.setVisibility(View.GONE);
				viewHolder.btn_download.setText("暂停");
				break;

			case 4:
				viewHolder.btn_download.setVisibility(View.VISIBLE);
				viewHolder.progressView.setVisibility(View.GONE);
				viewHolder.btn_download.setText("暂停");
				break;

			// Only the text changes here, so visibility stays as the recycled view last had it.
			case 5:
				viewHolder.btn_download.setText("暂停");
				break;

			}
		}

	}

	/**
	 * 下载监听,当监听的jobs有变化时,更改列表对象的txt状态
	 *
	 */
	@Override
	public void onDownloadChanged(DownloadManager manager) {
		// Every job is rechecked on each change, not just the one that changed; null jobs and jobs
		// whose entity URL is empty are skipped.
		List<DownloadJob> downloadJob = mDownloadManager.getAllDownloads();
		if (!downloadJob.isEmpty()) {
			for (int i = 0; i < downloadJob.size(); i++) {
				DownloadJob don = downloadJob.get(i);
				if (don != null && stateHelper != null) {
					String key = don.getEntity().getUrl();
					if (!TextUtils.isEmpty(key)) {
						stateHelper.setState(key, don);
						stateHelper.notiffyUpdateState(key);
					}
				}
			}
		}

	}
}
