/*
 * Binds a list of market app items into grid cells that show the app name, its icon and one action
 * button whose label and click depend on install and download state. getView inflates a cell once
 * and keeps its views in a ViewHolder filled by annotation injection. Each bind attaches two
 * listeners: a cell click that opens the detail screen and may save a record in the background
 * through GetDataTask, and a button click that opens, installs or queues a download. Download
 * state comes from the application's shared DownloadManager, fetched once in the constructor.
 */
package com.jaldera.ellipsis.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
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

public class AppMarketGriviewAdapter extends BaseAdapter {

	/**
	 * Read directly by getCount, getItem and getView. setAllData only swaps this reference and
	 * triggers no redraw itself.
	 */
	private List<AppMarketItem> data;
	private Context mContext;
	/**
	 * Overwritten on every getView call. The listeners below capture the final locals info and
	 * downloadJobList instead, so each row's clicks keep that row's data.
	 */
	ViewHolder holder = null;
	int pos = 0;

	private DisplayImageOptions options;
	ImageLoader Loader = ImageLoader.getInstance();
	DownloadManager mDownloadManager;

	public AppMarketGriviewAdapter(List<AppMarketItem> data, Context context) {
		this.data = data;
		this.mContext = context;
		mDownloadManager = EllipsisApplication.getInstance()
				.getDownloadManager();

	}

	/* 初始化数据 */
	public void setAllData(List<AppMarketItem> appMarketItems) {
		this.data = appMarketItems;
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
		// The position doubles as the id, so ids only stay tied to an item while the list order is
		// unchanged.
		return position;
	}


	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppMarketItem info = data.get(position);
		// A null convertView means no recycled cell is available, so one is inflated and tagged
		// with its holder; later binds of that recycled view skip injection.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.griview_apk_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position > getCount() - 1) {
			return null;
		}
        
		holder.tv_title.setText(info.appName);
		try {
			CacheUtil.imageLoader(info.use.iconFile,   holder.iv_thumb);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Reset to the download label and drawable first, because the cell may be recycled from a
		// row that showed the open or install state.
		holder.btn_download.setText("下载");
		holder.btn_download
				.setBackgroundResource(R.drawable.btn_download_selecto3r);
		// Looked up once per bind. The button's click uses this snapshot, so a download that
		// finishes later only changes the click action once the row is bound again.
		final List<DownloadJob> downloadJobList = mDownloadManager
				.getFindAllDownloads(null, info.packageName);
		// Installed takes priority over download state and gets the open drawable. Otherwise, when
		// the first job for this package has status 1, only the label changes and the download
		// drawable stays.
		if (SystemUtil.isAppInstalled(mContext, info.packageName)) {
			holder.btn_download.setText("打开");
			holder.btn_download.setBackgroundResource(R.drawable.btn_download_open);

		} else if (downloadJobList != null && downloadJobList.size() > 0
				&& downloadJobList.get(0).getStatus() == 1) {
			holder.btn_download.setText("安装");

		}
		// Passes the item and a title to the detail screen through a serializable map. When the
		// item's freeCount is positive, it also saves a record off the UI thread.
		convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map<String, Serializable> data = new HashMap<String, Serializable>();
                data.put("appMarketItem", info);
                data.put("title", "App详情");
                // 跳转至应用详情界面

                SystemUtil.startActivity(AppDetailActivity.class, data, mContext);
                if (info.freeCount > 0) {

                    new GetDataTask().execute(info);

                }
            }
        });
		holder.btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Install state is checked again at click time rather than reusing the result from
				// bind time.
				if (SystemUtil.isAppInstalled(mContext, info.packageName)) {

					SystemUtil.startApp(info.packageName, mContext);
					

				} else if (downloadJobList != null
						&& downloadJobList.size() > 0
						&& downloadJobList.get(0).getStatus() == 1) {
					// Installs from the stored source path of the first matching job.
					SystemUtil.installApk(mContext, downloadJobList.get(0)
							.getEntity().getSrcPath());
				} else {
					try {
						// Any failure while queuing the download is only printed, and the button
						// stays as it is.
						SystemUtil.addDownload(mContext, info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	
         
		return convertView;
	}

	public class ViewHolder {

		@ViewInject(R.id.app_name)
		public TextView tv_title;
	
		@ViewInject(R.id.ic_app)
		public ImageView iv_thumb;
		
		@ViewInject(R.id.btn)
		public Button btn_download;

	}

	/**
	 * Saves the item's ad id as text together with its first category id. It returns saveRecord's
	 * result, or 1 when anything throws, including an empty or null categoryIds.
	 */
	public class GetDataTask extends AsyncTask<AppMarketItem, Void, Integer> {
		@Override
		protected Integer doInBackground(AppMarketItem... params) {

			RecordAppDb db = new RecordAppDb(mContext);
			try {
				return db.saveRecord(params[0].adId + "",
						params[0].categoryIds[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}

		}

	}

}
