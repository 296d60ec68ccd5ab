/*
 * Reacts to SMS database change signals by querying the inbox for messages newer than since,
 * newest first, and passing only the top row's body, sender and date to the listener. Without a
 * listener or a cursor, nothing happens.
 */
package com.jalvilin.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * 监听短信库：收件箱里来了新短信（晚于本监听创建时），就把内容、号码、时间交给监听器
 */
public class SMSContentObserver extends ContentObserver {

	public interface MessageListener {
		void OnReceived(String message, String number, String time);
	}

	private Context mContext;
	private MessageListener mListener;
	/** 只报创建之后收到的短信 */
	private long since = System.currentTimeMillis();

	public SMSContentObserver(Handler handler, Context context) {
		super(handler);
		mContext = context;
	}

	public void setOnReceivedMessageListener(MessageListener listener) {
		mListener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (mListener == null) {
			return;
		}
		Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body", "address", "date" }, "date>?",
				new String[] { String.valueOf(since) }, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			// If two messages arrive before one signal, only the newer is reported, because since
			// then jumps past both.
			if (cursor.moveToFirst()) {
				// Advances since before calling out, so a repeated signal for the same message
				// finds nothing newer; for example, with since at 1000 and a newest date of 1500,
				// the next query asks for date>1500.
				since = cursor.getLong(2);
				mListener.OnReceived(cursor.getString(0), cursor.getString(1), cursor.getString(2));
			}
		} finally {
			cursor.close();
		}
	}
}
