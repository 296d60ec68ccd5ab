package com.jalvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvilin.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class NetBroadcastReceiver extends BroadcastReceiver {

	public static List<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!NetworkUtil.isNetworkAvailable()) {
			return;
		}

		if (mListeners.size() > 0)// 通知监听者
		{
			for (netEventHandler handler : mListeners)
				handler.onNetChange();
		}
	}

	public static interface netEventHandler {
		public void onNetChange();
	}
}
