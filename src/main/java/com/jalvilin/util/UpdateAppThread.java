/*
 * Runs on its own thread. It streams the file at mUrl into update.apk in the app's external
 * downloads folder, then posts to the main thread either SystemUtil.installApk with the file's
 * path or, on any exception, a failure toast. Every run writes to the same file name, replacing
 * the previous download.
 */
package com.jalvilin.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包到本地目录，下载完成后打开安装界面
 */
public class UpdateAppThread extends Thread {

	private Context mContext;
	private String mUrl;

	public UpdateAppThread(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	@Override
	public void run() {
		// The Handler is bound to the main looper because toasts and starting the installer must
		// run on the UI thread, while run() is on this background thread.
		Handler handler = new Handler(Looper.getMainLooper());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(SystemUtil.HTTP_TIMEOUT);
			conn.setReadTimeout(SystemUtil.HTTP_TIMEOUT);
			final File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream. Each round writes only the n bytes actually read,
			// which may be fewer than 8192.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			// Installation is posted only after the file is fully written and closed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					SystemUtil.installApk(mContext, file.getPath());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "下载更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
