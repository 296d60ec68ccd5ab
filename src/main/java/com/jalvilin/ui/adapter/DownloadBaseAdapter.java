/*
 * Shows the download records that are not yet finished in a ListView and keeps each row's status,
 * progress and control button current. getDownloadData reads every record from AppDownLoadDAO and
 * splits them by translated status. Finished records go to the companion
 * ComplteDownloadBaseAdapter, the rest back this adapter, and the method also shows or hides the
 * three container layouts. Each bound row view is handed to a UIStateHelper under the record's
 * appID as a string. downChange, received through DownLoadEventManager, pushes fresh records to
 * that helper. MyUIStateHelper.update draws a record onto a row's ViewHolder, and on success it
 * reloads both lists and re-measures the ListView height.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.DownloadUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilin.Interface.AlertDialogButtonInterface;
import com.jalvilin.R;
import com.jalvilin.ui.fragment.appmarket.AppManageOneFragmnet;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.UIStateHelper;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadBaseAdapter extends BaseAdapter implements DownLoadListener {

    private final static int QUERY_DOWNLOAD_PROGRESS = 10;

    // data:下载管理的列表，显示正在下载中的记录。
    // compltedata:完成的下载数据，在下载成功后，回从下载管理的列表data中删除。
    private List<AppDownLoadVO> data = new ArrayList<AppDownLoadVO>();

    private Context context;
    private DisplayImageOptions options;
    ImageLoader Loader = ImageLoader.getInstance();
    /**
     * Keys are the string form of a record's appID, both when getView binds a row view and when
     * downChange pushes a record.
     */
    private UIStateHelper<AppDownLoadVO> stateHelper;
    private AppDownLoadDAO dao;
    /**
     * Shared by every getView call and overwritten on each, so it only ever refers to the row
     * being bound at that moment.
     */
    ViewHolder holder = null;
    AppDownloadManager appDownloadManager;
    DownloadManager mDownloadManager;
    int pos = 0;
    /**
     * Records whose translated status is STATUS_SUCCESSFUL; cleared and refilled by each
     * getDownloadData call.
     */
    private List<AppDownLoadVO> compltedata;
    ListView mListView;
    ListView mcompltelistListView;
    LinearLayout mrun_lin;
    LinearLayout mcom_lin;
    LinearLayout mdown_data;
    ComplteDownloadBaseAdapter mcomplteDownloadBaseAdapter;

    /**
     * The dao, the lists, the layouts and stateHelper are assigned before getDownloadData runs,
     * because that call uses all of them; the listener is registered last so downChange never sees
     * an unset stateHelper.
     */
    public DownloadBaseAdapter(Context context, ListView listView, ListView completelistView, ComplteDownloadBaseAdapter completeadapter, LinearLayout run_lin, LinearLayout com_lin, LinearLayout down_data) {
        mdown_data = down_data;
        mrun_lin = run_lin;
        mcom_lin = com_lin;
        mcomplteDownloadBaseAdapter = completeadapter;
        mcompltelistListView = mcompltelistListView;
        mListView = listView;
        this.context = context;
        this.stateHelper = new MyUIStateHelper();
        appDownloadManager = new AppDownloadManager(context);
        mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        this.dao = new AppDownLoadDAO(context.getApplicationContext());
        compltedata = new ArrayList<AppDownLoadVO>();
        getDownloadData();
        // Registration lets downChange receive download events for as long as this adapter lives.
        DownLoadEventManager.addDownLoadListenner(this);
    }

    /**
     * Both lists are cleared before being refilled, so repeated calls never duplicate rows. For
     * example, records that are running, paused and successful give two rows here and one in the
     * completed list, with both sections visible. With no records at all, data still ends up empty
     * but only mdown_data is hidden. The method does not call notifyDataSetChanged; callers do
     * that.
     */
    public void getDownloadData() {
        compltedata.clear();
        data.clear();
        List<AppDownLoadVO> dlist = dao.findAll(true);
        if (dlist.size() != 0) {
            mdown_data.setVisibility(View.VISIBLE);
            for (AppDownLoadVO app : dlist) {
                // translateStatus maps the stored raw status onto the STATUS_ constants that every
                // comparison in this class uses.
                int status = DownloadManager.translateStatus(app.status);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        compltedata.add(app);
                } else {
                    data.add(app);
                }
            }
            if(data.size() == 0){
                mrun_lin.setVisibility(View.GONE);
            }else{
                mrun_lin.setVisibility(View.VISIBLE);
            }
            if(compltedata.size() == 0){
                mcom_lin.setVisibility(View.GONE);
            }else{
                mcom_lin.setVisibility(View.VISIBLE);
                mcomplteDownloadBaseAdapter.setData(compltedata);

            }
        }else{
            mdown_data.setVisibility(View.GONE);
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
        // Ids are just positions, so they shift whenever a row is removed.
        return position;
    }

    /**
     * 设置全部数据
     */
    public void setAllData(List<AppDownLoadVO> appMarketItems) {
        this.data = appMarketItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppDownLoadVO info = data.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.download_row_old, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position > getCount() - 1) {
            convertView = null;
        } else {
            final int downloadId = info.appID;
            stateHelper.setView("" + downloadId, convertView);
            // Re-reads the record by package name so the row is drawn from the stored state rather
            // than from the possibly older list entry; when none is found the helper is not
            // updated.
            AppDownLoadVO info2 = dao.findByPackName(info.packageName);
            if (info2 != null){
                stateHelper.setState("" + downloadId, info2);
                stateHelper.notiffyUpdateState("" + downloadId);
            }
            holder.progressText.setText("等待");
            // a recycled row may have been a finished one, which hides these two
            holder.downloadControl.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadName.setText(info.appName);
            CacheUtil.imageLoaderIcon(info.iconUrl, holder.image, CacheUtil.optionsIcon());
            // The listener is set again on every bind, so a recycled row's button always acts on
            // the record now shown.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtil.showAlertDialog(context, 0, "删除下载文件！！",
                            new String[]{"取消","删除"},new AlertDialogButtonInterface() {

                                public void onButtonClickListener(int ButtonCode,
                                                                  DialogInterface dialog) {
                                    // Only button code 1 deletes; every other code just closes the
                                    // dialog.
                                    if (ButtonCode == 1) {
                                        appDownloadManager.deleteDownload(info.packageName);
                                        // After removing the row, the height must be recalculated
                                        // because it is derived from the children and the row
                                        // count has just changed.
                                        data.remove(info);
                                        DownloadBaseAdapter.this.notifyDataSetChanged();
                                        AppManageOneFragmnet.setListViewHeightBasedOnChildren(mListView);
                                    }
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }
        return convertView;
    }

    /*
     * 捕获更新界面的信息，交给UIStateHelper类进行处理。
     */
    public class MyUIStateHelper extends UIStateHelper<AppDownLoadVO> {

        @Override
        protected void update(View view,final AppDownLoadVO downloadinfo) {
            Log.i("LOG",downloadinfo.toString());
            ViewHolder holder = (ViewHolder) view.getTag();
            final int status = DownloadManager.translateStatus(downloadinfo.status);

            holder.downloadControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pending and running both pause, paused resumes, and failed restarts;
                    // successful or any other code does nothing on tap.
                    switch (status){
                        case DownloadManager.STATUS_PAUSED:
                            appDownloadManager.resumeDownload(downloadinfo.packageName);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            appDownloadManager.restartDownload(downloadinfo.packageName);
                            break;
                        case DownloadManager.STATUS_PENDING:
                            appDownloadManager.pauseDownload(downloadinfo.packageName);
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            appDownloadManager.pauseDownload(downloadinfo.packageName);
                            break;
                    }
                }
            });

            holder.downloadLength.setText(DownloadUtils.getDownloadedSize(downloadinfo.currentBytes) +
                    "M / " + DownloadUtils.getTotalSize(downloadinfo.totalBytes) + "M");

            if(status == DownloadManager.STATUS_PENDING){
                holder.downloadControl.setBackgroundResource(R.drawable.btn_download_resume);
                holder.progressText.setText("等待");
            }else if(status == DownloadManager.STATUS_RUNNING){
                holder.progressText.setText("正在下载");
                holder.downloadControl.setBackgroundResource(R.drawable.btn_download_pause);
                holder.progressBar.setVisibility(View.VISIBLE);
                // Progress is a whole percent, for example 25 of 100 bytes gives 25.
                holder.progressBar.setProgress(accuracy(downloadinfo.currentBytes,downloadinfo.totalBytes));
            }else if(status == DownloadManager.STATUS_FAILED){
                holder.downloadControl.setBackgroundResource(R.drawable.btn_down);
                holder.progressText.setText("失败");
            }else if(status == DownloadManager.STATUS_PAUSED){
                holder.progressText.setText("暂停");
                holder.downloadControl.setBackgroundResource(R.drawable.btn_download_resume);
                holder.progressBar.setProgress(accuracy(downloadinfo.currentBytes,downloadinfo.totalBytes));
            }else if(status == DownloadManager.STATUS_SUCCESSFUL){
                holder.progressText.setText("完成");
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadControl.setVisibility(View.GONE);
                getDownloadData();
                DownloadBaseAdapter.this.notifyDataSetChanged();
                AppManageOneFragmnet.setListViewHeightBasedOnChildren(mListView);
            }
        }
    }

    public class ViewHolder {
        @ViewInject(R.id.videolayout_new)
        RelativeLayout rlDownLayout;
        @ViewInject(R.id.downloadControl)
        Button downloadControl;
        @ViewInject(R.id.downloadName)
        TextView downloadName;
        @ViewInject(R.id.downloadLength)
        TextView downloadLength;
        @ViewInject(R.id.ProgressBar)
        ProgressBar progressBar;
        @ViewInject(R.id.rowProgress)
        TextView progressText;
        @ViewInject(R.id.download_image)
        ImageView image;
        @ViewInject(R.id.btnDelete)
        Button btnDelete;
        @ViewInject(R.id.btnPlay)
        Button btnPlay;

    }

    // 获取百分比，判断进度条的值。
    public static int accuracy(double num, double total) {
        if (total <= 0) {
            return 0;
        }
        return (int) ((num / total) * 100);
    }

    @Override
    public void downChange(Collection<DownloadInfo> appDownLoadVOs) {
        List<AppDownLoadVO> dlist = dao.findAll(true);
        if(dlist.isEmpty()) return ;
        for(int i=0; i<dlist.size(); i++){
            AppDownLoadVO don = dlist.get(i);
            if((don != null) && (stateHelper != null)){
                int key = don.appID ;
                if (!TextUtils.isEmpty("" + key)) {
                    stateHelper.setState("" + key, don);
                    stateHelper.notiffyUpdateState("" + key);
                }
            }
        }
    }
}
