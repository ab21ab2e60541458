package com.melmenex.screcorderlite.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.melmenex.screcorderlite.appwidget.ScWidget;
import com.galvalia.androidlibrary.media.SoRecorder;

/**
 * The daily alarm AlarmDF schedules: starts a recording when the alarm is on and nothing records.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sha = context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		if ("start".equals(intent.getStringExtra("start_alarm")) && sha.getBoolean("alarm", false)
				&& SoRecorder.recorderState.equals(SoRecorder.RECORDER_STOP)) {
			Intent start_in = new Intent(context, ScRecorderService.class);
			start_in.setAction(ScWidget.START_SERVICE);
			context.startService(start_in);
		}
	}
}
