/*
 * Manages downloads of apps keyed by package name, pairing each DownloadManager download ID with a
 * row in AppDownLoadDAO. The constructor grants access to all downloads and starts
 * DownloadService. Every public instance method is synchronized and first ensures the download
 * folder exists. The pause, resume, restart and delete methods find the row by package name and do
 * nothing without one. File deletion is posted to the handler, so it runs on the thread that
 * created this object.
 */
package com.jaldera.providers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.jaldera.providers.downloads.AppDownLoadDAO;
import com.jaldera.providers.downloads.AppDownLoadVO;
import com.jaldera.providers.downloads.DownloadService;

import java.io.File;

public class AppDownloadManager {
	private Context mContext;
	private DownloadManager downloadManager;
	private AppDownLoadDAO dao;

    /**
     * Created without a Looper, so it binds to the constructing thread's Looper, which must exist.
     * A null path shows a failure toast; a missing file is only logged.
     */
    Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String filePath = (String)msg.obj;
			if (filePath == null) {
				Toast.makeText(mContext, "删除失败",
						Toast.LENGTH_SHORT).show();
			} else {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				} else {
					Log.i("", "file is not exist!");
				}
			}
		};
	};

	public AppDownloadManager(Context context) {
		this.mContext = context;
		downloadManager = new DownloadManager(context.getContentResolver(),
				context.getPackageName());
		downloadManager.setAccessAllDownloads(true);
		dao = new AppDownLoadDAO(context);

		startDownloadService(context);
	}

	private void startDownloadService(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}

	public synchronized void startDownload(String downloadUrl, int appID,
			int version, String appName, String packName, String iconUrl,
			String give, String free, String type, Context context) {
		
		// An existing row for the package, in any state, blocks a second download and only shows a
		// toast.
		AppDownLoadVO vo = dao.findByPackName(packName);
		if(vo != null){
			Toast.makeText(context, "已存在下载列表", Toast.LENGTH_SHORT).show();
			return;
		}
		
		checkFloder();
		Uri srcUri = Uri.parse(downloadUrl);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		request.setTitle(appName != null ? appName : "");
		request.setDescription("下载中...");
		request.setShowRunningNotification(true);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/");
		// The long ID is stored as int, and the later operations pass that int back to
		// downloadManager.
		long downloadID = downloadManager.enqueue(request);
		dao.insertOrUpdate((int) downloadID, appID, version, appName,
				packName, iconUrl, give, free, type);
	}

	public synchronized void pauseDownload(String packName) {
		checkFloder();
		AppDownLoadVO vo = dao.findByPackName(packName);
		if (vo != null) {
			int downloadID = vo.downloadID;
			downloadManager.pauseDownload(downloadID);
		}
	}

	public synchronized void resumeDownload(String packName) {
		checkFloder();
		AppDownLoadVO vo = dao.findByPackName(packName);
		if (vo != null) {
			int downloadID = vo.downloadID;
			downloadManager.resumeDownload(downloadID);
		}
	}

	public synchronized void restartDownload(String packName) {
		checkFloder();
		AppDownLoadVO vo = dao.findByPackName(packName);
		if (vo != null) {
			int downloadID = vo.downloadID;
			dao.notDoneWillInstall(vo.appID);
			downloadManager.restartDownload(downloadID);
		}
	}
	
	public synchronized void deleteDownload(String packName){
		checkFloder();
		AppDownLoadVO vo = dao.findByPackName(packName);
		if (vo != null) {
			
			int downloadStatus = DownloadManager.translateStatus(vo.status);
			int downloadID = vo.downloadID;
	        boolean isComplete = false;
			
	        // Only a successful or failed download counts as complete. Pending, running or paused
	        // downloads always take the remove path below.
	        if(downloadStatus == DownloadManager.STATUS_SUCCESSFUL || downloadStatus == DownloadManager.STATUS_FAILED){
	        	isComplete = true;
	        }
	        
	        String localUri = vo.downloadUrl;

	        if (isComplete && localUri != null){
	        	String scanUri = Uri.parse(localUri).getPath();
	        	if (scanUri.startsWith(Environment.getExternalStorageDirectory().getPath())) {
	        		downloadManager.markRowDeleted(downloadID);
		 			dao.delByPackName(packName);
		            return;
				}
	        }
	        
	        // Otherwise the saved file is deleted through the handler, the download is removed and
	        // the DAO row is dropped.
	        Message msg = new Message();
	        msg.obj = vo.savePath;
	        handler.sendMessage(msg);
			downloadManager.remove(downloadID);
 			dao.delByPackName(packName);
		}
	}
	
	
	/**
	 * Creates the download folder under the external storage root only when storage is mounted.
	 * Failures are printed, never thrown.
	 */
	private void checkFloder(){
		try {
		    boolean sdCardExist = Environment.getExternalStorageState()   
		                          .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		    if(sdCardExist)   
		    {     
		        File sdDir = Environment.getExternalStorageDirectory();//获取根目录
		        File download = new File(sdDir.getPath()+"/download");
		        if(!download.isDirectory()){
		        	download.mkdirs();
		        } 
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the free bytes on the filesystem holding root, minus a 4-block margin. For example,
	 * 1000 available blocks of 4096 bytes give 996 × 4096 = 4,079,616. Fewer than 4 available
	 * blocks give a negative result.
	 */
	public static long getAvailableBytes(File root) {
	    StatFs stat = new StatFs(root.getPath());
	    // put a bit of margin (in case creating the file grows the system by a
	    // few blocks)
	    long availableBlocks = (long) stat.getAvailableBlocks() - 4;
	    return stat.getBlockSize() * availableBlocks;
	}
	
}
