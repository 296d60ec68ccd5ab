/*
 * Shows a ProgressDialog while a request runs and dismisses it on success or failure, unless built
 * with isNoProgress set to true. onStart creates the dialog, so it must run before onSuccess or
 * onFail on the same instance; a subclass that overrides these should call super to keep the
 * dialog in step. Any exception in showing or dismissing is caught and printed.
 */
package com.jaldera.ellipsis.httpService;

import android.app.ProgressDialog;
import android.content.Context;

public class ServiceCallBack<T> {

	private Context mContext;
	private boolean isNoProgress = false;
	private ProgressDialog customProgress;

	public ServiceCallBack(Context context, boolean isNoProgress) {
		mContext = context;
		this.isNoProgress = isNoProgress;
	}

	public ServiceCallBack(Context context) {
		mContext = context;
	}

	public void onSuccess(T t) {
		try {
			if (!isNoProgress) {
				customProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onFail(String msg) {
		try {
			 if (!isNoProgress) {
				 customProgress.dismiss();
			 	}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void onStart() {
		try { 
			if (!isNoProgress) {
				customProgress = new ProgressDialog(mContext);
				customProgress.setMessage("请稍候...");
				customProgress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
