package com.jalvilin.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jalvilin.service.ActivateService;
import com.jalvilin.storage.db.traffic.TrafficDownDb;
import com.jalvilin.ui.fragment.appmarket.AppManageBaseFragment;
import com.jalvilin.util.SystemUtil;
import com.jaldera.providers.downloads.AppDownLoadDAO;
import com.jaldera.providers.downloads.AppDownLoadVO;

import org.apache.http.util.TextUtils;

public class DownloadReceiver extends BroadcastReceiver {

	AppDownLoadDAO dao;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (dao == null) {
			dao = new AppDownLoadDAO(context);
		}
		
		String action = intent.getAction();

		if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

			long downloadId = (Long) intent.getExtras().get(
					DownloadManager.EXTRA_DOWNLOAD_ID);

			AppDownLoadVO appDownLoadVO=dao.findByDownloadID((int)downloadId);
			
			TrafficDownDb appDb = new TrafficDownDb(context);
			appDb.saveTrafficDown(appDownLoadVO.versionCode + "", appDownLoadVO.give, appDownLoadVO.type, appDownLoadVO.packageName);
			
			ActivateService.appsHavior("2", appDownLoadVO.versionCode+"");
			
			Log.i("DownloadReceiver", "下载完成");
			Toast.makeText(context, appDownLoadVO.appName+"下载完成！", Toast.LENGTH_SHORT).show();
			//安装
			if (!TextUtils.isEmpty(appDownLoadVO.savePath) ) {
				ActivateService.appsHavior("3", appDownLoadVO.versionCode+"");
				SystemUtil.installApk(context, appDownLoadVO.savePath);
				Log.i("安装路径", appDownLoadVO.savePath);
			}
			
		}

		if (action
				.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
			
			Intent dlIntent = new Intent(context, AppManageBaseFragment.class);
			dlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dlIntent);
		}

	}

}
