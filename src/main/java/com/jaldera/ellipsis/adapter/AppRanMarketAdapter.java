/*
 * Binds market app items into ranked list rows. Each row shows a 1-based rank, name, size, a
 * five-icon star bar, an icon, two badge images and an action button that opens, installs or
 * downloads. getView reuses recycled rows through an annotation-injected ViewHolder. It attaches a
 * row click that opens the detail screen and may save a record through GetDataTask, and a button
 * click driven by install state and the shared DownloadManager's jobs for the package.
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
import android.widget.LinearLayout;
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

public class AppRanMarketAdapter extends BaseAdapter {

	private List<AppMarketItem> data;
	private Context mContext;
	/**
	 * Overwritten on every getView call. The click listeners capture the final locals info and
	 * downloadJobList, so each row keeps its own item.
	 */
	ViewHolder holder = null;
	int pos = 0;

	private DisplayImageOptions options;
	ImageLoader Loader = ImageLoader.getInstance();
	DownloadManager mDownloadManager;

	public AppRanMarketAdapter(List<AppMarketItem> data, Context context) {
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
		// A null convertView means a new row: inflate it, inject the holder once and store it as
		// the tag so recycled rows reuse it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_app_mark_ran, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position > getCount() - 1) {
			return null;
		}
		// The rank label is 1-based, so position 0 shows "1.".
		holder.position.setText(position + 1 + ".");

		holder.tv_title.setText(info.appName);
		holder.appsize.setText("大小：" + info.appSize);

		// Clears the stars left from the previous bind of a recycled row; without this, each
		// rebind would append five more.
		holder.xing_bar.removeAllViews();
		for (int i = 0; i < 5; i++) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			View view = factory.inflate(R.layout.activity_app_xing, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.xing);
			

			// There are five slots, indices 0 to 4, and slot i is unfilled only when i exceeds
			// stars/2. For stars 6, stars/2 is 3, so slots 0 to 3 are filled and slot 4 is not.
			// Even stars 0 leaves slot 0 filled.
			if (i > info.stars / 2) {
				imageView.setBackgroundResource(R.drawable.xingxing_un);
			} else {
				imageView.setBackgroundResource(R.drawable.xingxing_true);
			}
			holder.xing_bar.addView(imageView);
		}
		try {
			CacheUtil.imageLoader(info.download.iconFile,   holder.iv_thumb);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Both badges are set visible or gone on every bind, so a recycled row never keeps a badge
		// that belonged to another item.
		if (info.use.freeCount > 0) {
			holder.mian.setVisibility(View.VISIBLE); 
		} else {
			holder.mian.setVisibility(View.GONE);
		};

		if (info.download.giveCount > 0) {
			holder.song.setVisibility(View.VISIBLE);
		} else {
			holder.song.setVisibility(View.GONE);
		};
		// Reset to the download label and drawable before the state checks, since a recycled row
		// may still show open or install.
		holder.btn_download.setText("下载");
		holder.btn_download
				.setBackgroundResource(R.drawable.btn_download_selecto3r);
		// Fetched once per bind. The button click uses this snapshot, so a later change in the job
		// only shows up after the row is bound again.
		final List<DownloadJob> downloadJobList = mDownloadManager
				.getFindAllDownloads(null, info.packageName);
		// Installed wins and gets the open drawable. Otherwise, a first job with status 1 switches
		// only the label to install.
		if (SystemUtil.isAppInstalled(mContext, info.packageName)) {
			holder.btn_download.setText("打开");
			holder.btn_download.setBackgroundResource(R.drawable.btn_download_open);

		} else if (downloadJobList != null && downloadJobList.size() > 0
				&& downloadJobList.get(0).getStatus() == 1) {
			holder.btn_download.setText("安装");

		}
		// Opens the detail screen with the item and a title. When freeCount is positive, it also
		// saves a record in the background.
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
				// Install state is rechecked at click time rather than taken from the bind.
				if (SystemUtil.isAppInstalled(mContext, info.packageName)) {

					// For an installed app with a positive use.freeCount, launching goes through a
					// SystemUtil instance that is given use.adId. Otherwise the static launcher is
					// used.
					if(info.use.freeCount>0){ 
						SystemUtil	systemUtil = new SystemUtil(mContext);
						systemUtil.startApp(info.packageName,info.use.adId, mContext);
					}else{
					SystemUtil.startApp(info.packageName, mContext);
					}

				} else if (downloadJobList != null
						&& downloadJobList.size() > 0
						&& downloadJobList.get(0).getStatus() == 1) {
					// Installs from the stored source path of the first matching job.
					SystemUtil.installApk(mContext, downloadJobList.get(0)
							.getEntity().getSrcPath());
				} else {
					try {
						// A failure while queuing is only printed.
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
		@ViewInject(R.id.posion)
		public TextView position;

		@ViewInject(R.id.app_info)
		public TextView tv_content;

		@ViewInject(R.id.app_name)
		public TextView tv_title;

		@ViewInject(R.id.xing_bar)
		public LinearLayout xing_bar;

		@ViewInject(R.id.user_ins)
		public TextView downloadnumber;

		@ViewInject(R.id.app_size)
		public TextView appsize;

		@ViewInject(R.id.ic_app)
		public ImageView iv_thumb;

		@ViewInject(R.id.mian)
		private ImageView mian;
		
		@ViewInject(R.id.song)
		private ImageView song;
		
		@ViewInject(R.id.btn)
		public Button btn_download;

	}

	/**
	 * Saves the item's ad id as text along with its first category id. It returns saveRecord's
	 * result, or 1 if anything throws, such as an empty or null categoryIds.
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
