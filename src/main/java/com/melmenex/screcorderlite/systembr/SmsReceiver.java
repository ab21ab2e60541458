package com.melmenex.screcorderlite.systembr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.melmenex.screcorderlite.appwidget.ScWidget;
import com.galvalia.androidlibrary.media.SoRecorder;

/**
 * SMS remote: while pref "sms" is on, a message whose text is the start word (sms_start) starts
 * recording and one that is the stop word (sms_stop) stops it. An unset word matches nothing.
 */
public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sha = context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		Bundle bundle = intent.getExtras();
		if (!sha.getBoolean("sms", false) || bundle == null || bundle.get("pdus") == null)
			return;
		// A long message arrives in parts, one PDU each.
		String text = "";
		for (Object pdu : (Object[]) bundle.get("pdus"))
			text += SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();

		String action = null;
		if (match(text, sha.getString("sms_start", null))
				&& SoRecorder.recorderState.equals(SoRecorder.RECORDER_STOP))
			action = ScWidget.START_SERVICE;
		else if (match(text, sha.getString("sms_stop", null))
				&& !SoRecorder.recorderState.equals(SoRecorder.RECORDER_STOP))
			action = ScWidget.STOP_SERVICE;
		if (action != null) {
			Intent in = new Intent(context, ScRecorderService.class);
			in.setAction(action);
			context.startService(in);
		}
	}

	private boolean match(String text, String word) {
		return !TextUtils.isEmpty(word) && word.equals(text);
	}
}
