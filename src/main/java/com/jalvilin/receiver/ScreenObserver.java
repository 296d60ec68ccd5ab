/*
 * Wraps one receiver for screen-on, screen-off and user-present broadcasts and forwards each to
 * the listener given to startObserver. Calls must pair: startObserver sets the listener before
 * registering, and stopObserver unregisters the same receiver instance.
 */
package com.jalvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕的点亮、熄灭和解锁
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenStateListener mScreenStateListener;
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void startObserver(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen on and off broadcasts reach only receivers registered in code, which is why
		// registration happens here at runtime.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void stopObserver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so call this only after startObserver and only once.
		mContext.unregisterReceiver(mScreenReceiver);
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
