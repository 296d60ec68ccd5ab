/*
 * Shows finished app downloads from AppDownLoadVO records, with name, icon, size, and a label that
 * depends on whether the package is installed. Tapping a row opens the installed app or installs
 * the saved APK. The delete button asks for confirmation, deletes the download through
 * AppDownloadManager, removes the record and re-measures the ListView via AppManageOneFragmnet.
 * addData and setData both notify the adapter, and setData also re-measures.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.DownloadUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilin.Interface.AlertDialogButtonInterface;
import com.jalvilin.R;
import com.jalvilin.ui.fragment.appmarket.AppManageOneFragmnet;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.SystemUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jaldera.providers.AppDownloadManager;
import com.jaldera.providers.downloads.AppDownLoadVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ComplteDownloadBaseAdapter extends BaseAdapter {
	/**
	 * Starts empty. addData and the delete handler change whichever list is current, which after
	 * setData is the caller's own list.
	 */
	private List<AppDownLoadVO> compltedata;
	private Context context;
	AppDownloadManager appDownloadManager;
    /**
     * Kept so the list's height can be recomputed after rows are replaced or deleted.
     */
    ListView mListView;

	public ComplteDownloadBaseAdapter(Context context,ListView mlistListView) {
		mListView=mlistListView;
		this.context = context;
		appDownloadManager = new AppDownloadManager(context);
		compltedata = new ArrayList<AppDownLoadVO>();
	}

	public void addData(AppDownLoadVO downLoadVO) {
		compltedata.add(downLoadVO);
		notifyDataSetChanged();
	}

	public void setData(List<AppDownLoadVO> data) {
		this.compltedata = data;
		notifyDataSetChanged();
		// 列表在ScrollView里，高度要按行数算，否则只显示第一行
		AppManageOneFragmnet.setListViewHeightBasedOnChildren(mListView);
	}

	@Override
	public int getCount() {
		return compltedata.size();
	}

	@Override
	public Object getItem(int position) {
		return compltedata.get(position);
	}
	private DisplayImageOptions options;
	@Override
	public long getItemId(int position) {
		return position;
	}
	ImageLoader Loader = ImageLoader.getInstance();
	/**
	 * A field reassigned on every getView call; it refers only to the row currently being bound.
	 */
	ViewHolder holder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppDownLoadVO info = compltedata.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.download_row_old, null);
			holder = new ViewHolder();
			// Fills each @ViewInject field of the holder with the row view that has the matching
			// id.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position>(this.getCount()-1)){
			convertView=null;
		}else{
			int appID=info.appID;
			holder.downloadName.setText(info.appName);
			CacheUtil.imageLoaderIcon(info.iconUrl, holder.image, CacheUtil.optionsIcon());

			// Checked when the row is bound, so the label reflects the install state at the last
			// redraw.
			if(SystemUtil.isAppInstalled(context,info.packageName)){
				holder.progressText.setText("已安装点击打开");
			}else{
				holder.progressText.setText("已完成点击安装");
			}
			// Rows here show completed downloads, so the control button and progress bar are
			// hidden.
			holder.downloadControl.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			// The size comes from DownloadUtils.getTotalSize applied to totalBytes, with an "M"
			// suffix.
			holder.downloadLength.setText(DownloadUtils.getTotalSize(info.totalBytes)+"M");

			// 删除操作
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemUtil.showAlertDialog(context, 0, "删除下载文件！！", new String[]{"取消", "删除"}, new AlertDialogButtonInterface() {
						@Override
						public void onButtonClickListener(int ButtonCode, DialogInterface dialog) {

							// Only ButtonCode 1 deletes; any other code just closes the dialog.
							if(ButtonCode==1){
								appDownloadManager.deleteDownload(info.packageName);
								// Removes the record captured for this row, then notifies and
								// re-measures, so the row and its share of the list height go away
								// together.
								compltedata.remove(info);
								notifyDataSetChanged();
								AppManageOneFragmnet.setListViewHeightBasedOnChildren(mListView);
							}
							// The dialog is dismissed whether or not the delete ran.
							dialog.dismiss();
						}
					});
				}
			});


			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The install check is repeated at tap time, so an app installed after the row
					// was drawn is opened rather than reinstalled.
					if(SystemUtil.isAppInstalled(context,info.packageName)){
						SystemUtil.startApp(info.packageName, context);
					}else{
						SystemUtil.installApk(context,info.savePath);
					}

				}
			});
		}

		return convertView;
	}


	/**
	 * Its fields are filled by ViewUtils.inject from the ids in the annotations rather than by
	 * findViewById.
	 */
	public class ViewHolder {
		@ViewInject(R.id.downloadControl)
		Button downloadControl;
		@ViewInject(R.id.ProgressBar)
		ProgressBar progressBar;
		@ViewInject(R.id.download_image)
		ImageView image;
		@ViewInject(R.id.downloadName)
		TextView downloadName;
		@ViewInject(R.id.rowProgress)
		TextView progressText;
		@ViewInject(R.id.downloadLength)
		TextView downloadLength;


		@ViewInject(R.id.btnDelete)
		Button btnDelete;

		@ViewInject(R.id.btnPlay)
		Button btnPlay;

		@ViewInject(R.id.videolayout_new)         //下载控制区
		RelativeLayout rlDownLayout;
	}




}
