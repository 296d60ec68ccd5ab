/*
 * Ignores every action except SMS received, joins the bodies of all parts in the intent in order
 * into one text, and reports it with the first part's sender to the listener given at
 * construction. A long message arrives as several SmsMessage objects, which is why the parts are
 * appended rather than read singly.
 */
package com.jalvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 收到短信（SMS_RECEIVED）时把内容和发送号码交给监听器；长短信的各段合在一起
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public interface MessageListener {
		void onReceived(String message, String phoneNumber);
	}

	private MessageListener mListener;

	/** 清单里声明的实例：没有 intent-filter，系统不会把短信发给它 */
	public SMSBroadcastReceiver() {
	}

	public SMSBroadcastReceiver(MessageListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || messages.length == 0) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			body.append(message.getMessageBody());
		}
		mListener.onReceived(body.toString(), messages[0].getOriginatingAddress());
	}
}
