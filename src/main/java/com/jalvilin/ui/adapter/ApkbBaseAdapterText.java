/*
 * Feeds a list of AppMarketItem into list rows and keeps each row's button in step with its
 * download record. The constructor registers the adapter as a download listener. getView pairs
 * each row view with the item's materialId in the UIStateHelper. When the DAO holds a record for
 * the package, getView stores it and asks for a refresh, which runs MyUIStateHelper.update to set
 * the button label and tap action from the download status. downChange reloads every record from
 * the DAO and pushes each one to the helper under its appID. Tapping a row opens the detail screen
 * and may record the visit in a background task.
 */
package com.jalvilin.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvilin.Interface.AlertDialogButtonInterface;
import com.jalvilin.R;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.storage.db.RecordAppDb;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.CommonUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.UIStateHelper;
import com.jalvilin.util.WifiUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jaldera.providers.AppDownloadManager;
import com.jaldera.providers.DownloadManager;
import com.jaldera.providers.downloads.AppDownLoadDAO;
import com.jaldera.providers.downloads.AppDownLoadVO;
import com.jaldera.providers.downloads.DownLoadEventManager;
import com.jaldera.providers.downloads.DownLoadListener;
import com.jaldera.providers.downloads.DownloadInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SdCardPath")
public class ApkbBaseAdapterText extends BaseAdapter implements DownLoadListener {

	ImageLoader Loader;
	private DisplayImageOptions options;
	private List<AppMarketItem> data;
	Context mContext;
	/**
	 * Shared by all getView calls. Each call overwrites it with the holder of the row being bound,
	 * so it only refers to the most recently bound row.
	 */
	ViewHolder holder = null;
	int pos = 0;
	DownloadManager mDownloadManager;
	private AppDownLoadDAO dao;
	private UIStateHelper<AppDownLoadVO> stateHelper;
	private static final int QUERY_DOWNLOAD_PROGRESS = 0x000A;
	AppDownloadManager appDownloadManager;

	public ApkbBaseAdapterText(List<AppMarketItem> data, Context context) {
		Loader = ImageLoader.getInstance();
		this.data = data;
		this.mContext = context;
		// The helper must exist before getView runs, because every row is registered with it by
		// materialId.
		this.stateHelper = new MyUIStateHelper();
		appDownloadManager = new AppDownloadManager(context);
		mDownloadManager = new DownloadManager(
				context.getContentResolver(), context.getPackageName());
		dao = new AppDownLoadDAO(context.getApplicationContext());
		// From here on, download events reach downChange on this adapter.
		DownLoadEventManager.addDownLoadListenner(this);
	}

	/**
	 * Draws one AppDownLoadVO onto the view the helper has paired with the same key. It reads the
	 * holder back from the view tag that getView set.
	 */
	public class MyUIStateHelper extends UIStateHelper<AppDownLoadVO> {

		@Override
		protected void update(View view, AppDownLoadVO state) {
			Log.i("LOG", state.toString());
			ViewHolder holder = (ViewHolder) view.getTag();
			// The raw status is mapped once to a STATUS_ constant, so the click handler and the
			// label switch below act on the same value.
			final int translateStatus = DownloadManager
					.translateStatus(state.status);
			final AppDownLoadVO vo = state;
			// 状态：1等待 2下载中 4暂停 8完成 16失败
			holder.btn_download.setOnClickListener(new OnClickListener() {
				// Installation is checked at tap time rather than when the label was set. An app
				// installed since the last refresh therefore opens instead of triggering a
				// download action.
				public void onClick(View v) {
					if (SystemUtil.isAppInstalled(vo.packageName)) {
						CommonUtil.startApp(vo.packageName);
					} else {
						// Pending and paused both resume, running pauses, a finished file is
						// installed from savePath, and a failed one restarts. Any other status
						// makes the tap do nothing.
						switch (translateStatus) {
						case DownloadManager.STATUS_PENDING:
							appDownloadManager.resumeDownload(vo.packageName);
							break;
						case DownloadManager.STATUS_RUNNING:
							appDownloadManager.pauseDownload(vo.packageName);
							break;
						case DownloadManager.STATUS_PAUSED:
							appDownloadManager.resumeDownload(vo.packageName);
							break;
						case DownloadManager.STATUS_SUCCESSFUL:
							SystemUtil.installApk(mContext, vo.savePath);
							break;
						case DownloadManager.STATUS_FAILED:
							appDownloadManager.restartDownload(vo.packageName);
							break;
						}
					}
				}
			});
			switch (translateStatus) {
			case DownloadManager.STATUS_PENDING:
				holder.btn_download.setText("等待");
				break;
			case DownloadManager.STATUS_RUNNING:
				// While running, the label is the percentage from accuracy with no fraction
				// digits. For example, 512 of 2048 bytes shows 25%.
				holder.btn_download.setText(accuracy(state.currentBytes,
						state.totalBytes, 0));
				break;
			case DownloadManager.STATUS_PAUSED:
				holder.btn_download.setText("继续");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// A completed download shows as open once the package is installed, and as install
				// before that.
				if (SystemUtil.isAppInstalled(vo.packageName)) {
					holder.btn_download.setText("打开");
				} else {
					holder.btn_download.setText("安装");
				}
				break;
			case DownloadManager.STATUS_FAILED:
				holder.btn_download.setText("失败");
				break;
			}
		}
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
	 * Only the list reference is replaced. A BaseAdapter redraws only after notifyDataSetChanged,
	 * so the caller has to trigger that.
	 */
	public void setAllData(List<AppMarketItem> data) {
		this.data = data;
	}

	/**
	 * Reuses or inflates the row, then binds download state, then text, icon and badges, and
	 * finally click listeners that capture this position's item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppMarketItem item = data.get(position);
		if (null == convertView) {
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
		final int materialId = item.materialId;
		// Pairs this row view with the item's materialId, so later setState and notiffyUpdateState
		// calls for that key redraw this view. A recycled view is paired again with its new item.
		stateHelper.setView(String.valueOf(materialId), convertView);
		AppDownLoadVO vo = dao.findByPackName(item.packageName);

		// With no download record, the button falls back to the download label. In both branches
		// the installed check below runs afterwards and sets the open label.
		if (vo != null) {
			stateHelper.setState(String.valueOf(materialId), vo);
			stateHelper.notiffyUpdateState(String.valueOf(materialId));
		} else {
			holder.btn_download.setText("下载");
		}
		if (SystemUtil.isAppInstalled(item.packageName)) {
			holder.btn_download.setText("打开");
		}
		holder.download_unmber.setText(item.downloadTimes + "次下载");
		holder.tv_title.setText(item.appName);
		holder.appsize.setText("大小：" + item.appSize + "M");
		holder.tv_content.setText(item.appDescription);
		try {
			// The icon comes from the use section when download.adId is 0, and from the download
			// section otherwise. Any exception while loading is only printed.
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
		// The mian badge shows only when use.adId is nonzero and use.freeCount is positive. song
		// likewise needs a nonzero download.adId and a positive download.giveCount.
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
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen gets the item under appMarketItem and its title through this
				// map. The visit record is written only when getFreeCount is positive.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("appMarketItem", item);
				map.put("title", "App详情");
				SystemUtil.startActivity(AppDetailActivity.class, map, mContext);
				if (item.getFreeCount() > 0) {
					new GetDataTask().execute(item);
				}
			}
		});
		holder.btn_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Installed apps go to clickApp. Otherwise the download starts at once on Wi-Fi.
				// On other networks it starts only when the user picks the second dialog button
				// (index 1), and either button dismisses the dialog.
				if (SystemUtil.isAppInstalled(item.packageName)) {
					SystemUtil.clickApp(mContext, item);
				} else {
					try {

						if ((WifiUtil.isWifiConnect(mContext))) {
							SystemUtil.addDownload(mContext, item);
						} else {
							SystemUtil.showAlertDialog(
									mContext,
									0,
									"不是wifi会产生较大流量！！",
									new String[] { "取消", "下载" },
									new AlertDialogButtonInterface() {

										@Override
										public void onButtonClickListener(
												int buttonIndex,
												DialogInterface dialog) {
											if (buttonIndex == 1) {
												try {
													SystemUtil.addDownload(
															mContext, item);
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
											}
											dialog.dismiss();

										}
									});
						}

					} catch (Exception e) {
						// Exceptions from addDownload or from showing the dialog are printed, and
						// the tap has no further effect.
						e.printStackTrace();
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Divides num by total, multiplies by 100 and formats the result with at most scale fraction
	 * digits using the default locale's NumberFormat. A total of zero or below returns 0% without
	 * dividing. For example, 1 of 3 gives 33% with scale 0, and 33.3% with scale 1 where the
	 * locale uses a dot.
	 */
	public static String accuracy(double num, double total, int scale) {
		DecimalFormat df = null;
		String result = "";
		if (total <= 0) {
			result = 0 + "%";
		} else {
			df = (DecimalFormat) NumberFormat.getInstance();
			df.setMaximumFractionDigits(scale);
			result = df.format((num / total) * 100) + "%";
		}
		return result;
	}

	/**
	 * ViewUtils.inject fills these fields from the matching view ids in item_app_mark.
	 */
	public class ViewHolder {
		@ViewInject(R.id.ic_app)
		public ImageView iv_thumb;
		@ViewInject(R.id.progressBar)
		public ProgressBar progressBar;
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
	 * Off the UI thread, saves a record in RecordAppDb keyed by the download adId when it is
	 * nonzero, else the use adId, else 0, together with the first category id. It returns the
	 * saveRecord result, or 1 if anything throws, including an empty or null categoryIds array.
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

	@Override
	public void downChange(Collection<DownloadInfo> appDownloadInfos) {
		List<AppDownLoadVO> downlist = dao.findAll(true);
		if (!downlist.isEmpty()) {
			for (int j = 0; j < downlist.size(); j++) {
				AppDownLoadVO state = downlist.get(j);
				if (state != null) {
					if (stateHelper != null) {
						int id = state.appID;
						if (!TextUtils
								.isEmpty(String.valueOf(id))) {
							stateHelper.setState(
									String.valueOf(id), state);
							stateHelper.notiffyUpdateState(String
									.valueOf(id));
						}
					}
				}
			}
		}
	}
}
