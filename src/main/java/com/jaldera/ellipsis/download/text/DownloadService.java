/*
 * Runs an Android service that takes download requests as intents and puts them on the download
 * queue shared through the application. It also shows each job's progress in the status bar. A
 * request flows from onStartCommand into addToDownloadQueue, which wraps the entity in a
 * DownloadJob and hands it to the provider. Only when the provider accepts the job does it get the
 * shared listener and start. From then on the job drives the service through listener callbacks.
 * The first downloading callback creates a per-job notification that later updates reuse through
 * the notifications map. The end callback returns the job to the provider and posts a completion
 * notification whose id is derived from the file size.
 */
package com.jaldera.ellipsis.download.text;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalvilin.R;
import com.jaldera.ellipsis.app.EllipsisApplication;
import com.jaldera.ellipsis.db.TrafficDownDb;
import com.jaldera.ellipsis.downloadtext.util.DownloadUtils;
import com.jaldera.ellipsis.downloadtext.util.NetworkUtil;
import com.jalvilin.ui.fragment.appmarket.AppManageBaseFragment;
import com.jalvilin.ui.fragment.appmarket.AppManageOneFragmnet;
import com.jalvilin.util.SystemUtil;

import java.util.HashMap;
import java.util.Set;

public class DownloadService extends Service {

    /**
     * onStartCommand acts only on intents whose action equals this value; any other action is
     * ignored.
     */
    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    /**
     * Extra key under which the caller must put a serializable DownloadEntity.
     */
    public static final String EXTRA_MEDIAITEM_ENTRY = "mediaItem";
    /**
     * Shared queue taken from the application's download manager in onCreate, so it is set before
     * any start command arrives.
     */
    private DownloadProvider mDownloadProvider;
    /**
     * Holds the most recent completion notification and is overwritten on each completed job.
     */
    private Notification n;
    /**
     * Per-job progress notifications keyed by the job's notify id; it stays null until the first
     * downloading callback creates it.
     */
    private HashMap<Integer, Notification> notifications;
    private NotificationManager mNotificationManager = null;

    /** 显示下载更新通知ID */
    private static final int DOWNLOAD_NOTIFY_ID = 667668;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        //清空所有通知
        if(notifications!=null){
            // Cancels each progress notification id still tracked in the map.
            Set<Integer> integers = notifications.keySet();
            for(Integer notificationId : integers){
                mNotificationManager.cancel(notificationId.intValue());
                stopSelf();
            }
        }
        // Removes every notification this app has posted, including leftovers from an earlier run
        // of the process.
        mNotificationManager.cancelAll();
        
        // Depends on the application singleton already holding its download manager when the
        // service is created.
        mDownloadProvider = EllipsisApplication.getInstance().getDownloadManager().getProvider();
        super.onCreate();
    }  

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, and any other action both fall through without
        // queuing anything.
        if (intent != null &&  
            ACTION_ADD_TO_DOWNLOAD.equals(intent.getAction())) {
            // A missing extra yields null, which is passed on to addToDownloadQueue unchecked.
            DownloadEntity entry = (DownloadEntity) intent.getSerializableExtra(EXTRA_MEDIAITEM_ENTRY);
            addToDownloadQueue(entry,startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * If queueDownload returns false, the job gets no listener, start callback or start, and is
     * simply dropped here.
     */
    public void addToDownloadQueue(DownloadEntity e,int startId) {
        
        String downloadPath = DownloadHelper.getDownloadPath();
        DownloadJob downloadJob = new DownloadJob(e, downloadPath, startId);
        
        /** 把下载任务添加到任务队列 */
        if (mDownloadProvider.queueDownload(downloadJob)) {
            downloadJob.setListener(mDownloadJobListener);
            // Entities whose isFromStart returns true skip the start callback, so no "added to
            // download" notification is shown for them.
            if(!e.isFromStart()){
                downloadJob.notifyDownloadStarted();
            }
            // 状态为3（暂停）时不启动下载
            if(downloadJob.getStatus()!=3){
                downloadJob.start();
            } else {
                // 标记用户暂停状态
                downloadJob.setUserPause(true);
            }
        }
    }

    /**
     * One listener instance is shared by every job queued by this service, so all callbacks read
     * and write the same notifications map and field n.
     */
    private DownloadJobListener mDownloadJobListener = new DownloadJobListener() {
        /** 下载结束 */
        public void downloadEnded(DownloadJob job) {
            
            Toast.makeText(DownloadService.this, job.getEntity().getFileName()+" 下载完成",Toast.LENGTH_SHORT).show();
            // The provider is told about completion before the notification is built, and the
            // notification reads the same job entity afterwards.
            mDownloadProvider.downloadCompleted(job);
            final int downloadCompleteNotifyIcon = R.drawable.notification_start;
            final int downloadCompleteNotifyTitle = R.string.download_complete;
            String notificationMessage = job.getEntity().getFileName();
            
            displayNotifcationOnCompleted(downloadCompleteNotifyIcon,
                downloadCompleteNotifyTitle, notificationMessage,job);
            // 通知一键管理更新SDCARD（如果一键管理界面处于显示状态）
            if(AppManageOneFragmnet.mSizeManager!=null){
                AppManageOneFragmnet.mSizeManager.ansynHandlerSdcardSize();
            }
        }

        @Override
        public void downloadStarted(DownloadJob job) {
            final int downloadStartNotifyIcon = R.drawable.btn_dowload;
            final int downloadStartNotifyTitle = R.string.app_name;
            String notificationMessage = String.valueOf(job.getEntity().getFileName());
            String mediaName = String.valueOf(job.getEntity().getFileName());
            
            // The message is the file name followed by the localized suffix from
            // add_download_notification.
            mediaName = new StringBuilder(mediaName)
                    .append(getString(R.string.add_download_notification))
                    .toString();
            displayNotifcation(downloadStartNotifyIcon, downloadStartNotifyTitle,
                    mediaName);
        }

        @Override
        public void downloadPaused(DownloadJob job) {
            // Only the shared start notification is removed; the job's progress notification under
            // its own id stays.
            mNotificationManager.cancel(DOWNLOAD_NOTIFY_ID);
        }

        /** 下载中更新通知栏 */
        @Override
        public void downloadOnDownloading(DownloadJob job) {
            if(notifications==null){
                notifications = new HashMap<Integer, Notification>();
            }
            Notification n = new Notification();
            // A new Notification replaces any earlier one under the same id, and
            // updateNotifyOnDownloading later finds this entry to refresh.
            notifications.put(job.getNotifyIdByHashId(), n);
            n.icon = R.drawable.btn_dowload;
            n.flags = Notification.FLAG_NO_CLEAR;
            Intent intent = new Intent(DownloadService.this, AppManageBaseFragment.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT reuses one PendingIntent for this request code and refreshes its
            // extras. FLAG_IMMUTABLE gives the explicit mutability that recent Android versions
            // demand.
            PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, R.string.app_name, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            n.contentIntent = contentIntent;
            RemoteViews remoteView = new RemoteViews(DownloadService.this.getPackageName(),
                    R.layout.item_download_notify);
            DownloadEntity e = job.getEntity();
            n.contentView = remoteView;
            n.contentView.setViewVisibility(R.id.tv_downCount, View.GONE);
            n.contentView.setTextViewText(R.id.tv_already_download,DownloadUtils.getDownloadedSize(job.getDownloadedSize())+"M");
            n.contentView.setTextViewText(R.id.tv_download_speed, getString(R.string.down_state_start));
            n.contentView.setTextViewText(R.id.tv_total_download, "/"+DownloadUtils.getTotalSize(job.getmTotalSize())+"MB - ");
            // The bar's maximum is 100, so getProgress is read as a percentage; for example, 45
            // fills the bar 45 percent.
            n.contentView
                    .setProgressBar(R.id.ProgressBarDown, 100, job.getProgress(), false);
            
            //无网络且任务处于暂停状态时不更新通知
            if(NetworkUtil.isNetworkAvailable(DownloadService.this)||job.getEntity().getStatus()!=3){
                mNotificationManager.notify(job.getNotifyIdByHashId(), n);
            }
        }

        /** 下载正在等待中 */
        @Override
        public void downloadOnPause(DownloadJob job) {
            // Nothing happens while the map has never been created, meaning no progress
            // notification was ever posted.
            if(job!=null&&notifications!=null){
                int notifyid=job.getNotifyIdByHashId();
                mNotificationManager.cancel(notifyid);
                // Also clears the completion notification, which displayNotifcationOnCompleted
                // posts under the total size cast to int.
                mNotificationManager.cancel((int)job.getmTotalSize());
            }
            
        }

        /** 下载更新通知栏 */
        @Override
        public void updateNotifyOnDownloading(DownloadJob job) {
            // Only jobs already recorded by downloadOnDownloading are refreshed. If the map is
            // still null, the lookup throws, the catch below swallows the exception and nothing is
            // shown.
            try{
                Notification n = notifications.get(job.getNotifyIdByHashId());
                if(n!=null){
                    RemoteViews remoteView = new RemoteViews(DownloadService.this.getPackageName(),
                            R.layout.item_download_notify);
                    DownloadEntity e = job.getEntity();
                    remoteView.setTextViewText(R.id.lblVideoName, e.getFileName());
                    remoteView.setTextViewText(R.id.tv_already_download, DownloadUtils.getDownloadedSize(job.getDownloadedSize())+"M");
                    remoteView.setTextViewText(R.id.tv_total_download, "/"+DownloadUtils.getTotalSize(job.getmTotalSize())+"MB - ");
                    remoteView.setTextViewText(R.id.tv_download_speed, getString(R.string.down_state_start));
                    remoteView.setProgressBar(R.id.ProgressBarDown, 100, job.getProgress(), false);
                    // A fresh RemoteViews replaces the old one. Notifying again under the same id
                    // updates the visible entry in place instead of adding another.
                    n.contentView = remoteView;
                    mNotificationManager.notify(job.getNotifyIdByHashId(), n);
                }
            }catch(Exception ex){
               ex.printStackTrace();
            }
        }
       
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void displayNotifcation(int icon, int contentTitle, String notificationMessage) {
        // The notification built by this constructor is discarded, because the builder result
        // below replaces it.
        Notification notification = new Notification(icon, notificationMessage,
                System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, AppManageBaseFragment.class), PendingIntent.FLAG_IMMUTABLE);
        notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(notificationMessage)
                .setContentTitle(getString(contentTitle)).setContentText(notificationMessage).setContentIntent(contentIntent).build();
        // FLAG_NO_CLEAR stops the user from swiping this notification away; it can only be removed
        // through the manager.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, notification);
        mNotificationManager.cancel(DOWNLOAD_NOTIFY_ID);
    }

    Handler updateTipHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
          
        }
        
    }; 
    // 下载完成通知栏
    private void displayNotifcationOnCompleted(int icon, int contentTitle,
            String notificationMessage,DownloadJob job) {
        // The completion notification reuses the progress layout and hides the progress parts so
        // that only the name and completion text remain.
        n = new Notification(icon, notificationMessage,
                System.currentTimeMillis());
        n.tickerText = notificationMessage+getString(R.string.download_complete);
        n.contentView = new RemoteViews(getPackageName(),
                R.layout.item_download_notify);
        n.contentView
                .setImageViewResource(R.id.iv_notify_start,
                        R.drawable.download_notify_complete);
        n.contentView.setViewVisibility(R.id.tv_already_download, View.GONE);
        // 设置下载完成
        n.contentView
                .setViewVisibility(R.id.tv_complete_download, View.VISIBLE);

        n.contentView.setViewVisibility(R.id.linearLayProcess, View.GONE);  //下载进度条
        n.contentView.setViewVisibility(R.id.tv_download_speed, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_total_download, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_downCount, View.GONE);
        n.contentView.setTextViewText(R.id.lblVideoName,notificationMessage);
        n.contentView
                .setImageViewResource(R.id.iv_notify_start,R.drawable.download_notify_complete);
        // AUTO_CANCEL replaces the flags outright, so the notification disappears once the user
        // taps it.
        n.flags=Notification.FLAG_AUTO_CANCEL;
        String path=DownloadHelper.getAbsolutePath(job.getEntity(), DownloadHelper.getDownloadPath());
        // Tapping runs the PendingIntent returned by SystemUtil.installApk for the downloaded file
        // at the path built from the entity.
        n.contentIntent = SystemUtil.installApk(this, path);
        // A record is saved when either value is above zero. A value that is missing or not a
        // number ends the check with no record, and the notification is still shown.
        try {
            // The || short-circuits. Flow "3" is above zero, so the record is saved and account is
            // never parsed. With flow "0" and account "1.5", both are parsed and the record is
            // saved. With flow "0" and account "abc", the parse throws and nothing is saved.
            if(Double.parseDouble((job.getEntity().getFlow()))>0||Double.parseDouble((job.getEntity().getAccount()))>0){
                TrafficDownDb appDb=new TrafficDownDb(this);
                appDb.saveTrafficDown(job.getEntity().getGameId(), job.getEntity().getFlow(), job.getEntity().getApikey(), job.getEntity().getPackName());
                System.out.println("保存送免");
            }
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        String title=null;
        if(job.getEntity().getFileName()!=null){
            title =job.getEntity().getFileName();
        }else{
            title =job.getEntity().getFileName();
        }
        String name=""+job.getmTotalSize();
        double progress = (double)job.getDownloadedSize() / job.getmTotalSize();
        // The id is the total size cast to int; for example, 5242880 bytes gives id 5242880. A
        // size beyond the int range wraps during the cast.
        int id=(int)job.getmTotalSize();
       
        // Posting under the size-based id keeps completion notifications apart from the fixed
        // start id and the hash-based progress ids, unless the values happen to collide.
        mNotificationManager.notify(id,n);
    }

}
