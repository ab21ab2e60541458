/*
 * Receives the shutdown broadcast and the broadcast for replacement of this app's package. It
 * stops the recording only when the "Sc_Recorder" preferences record that the widget START_SERVICE
 * action was used and SoRecorder.recorderState reads "start".
 */
package com.melmenex.screcorderlite.systembr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.galvalia.androidlibrary.media.SoRecorder;

public class SystemReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the action is null-checked here. Unlisted actions fall through without reading
		// preferences.
		if(intent.getAction() != null)
		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()) || 
				Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
	        SharedPreferences mPrefs= context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
	        String widget_service_state = mPrefs.getString("service_key", "");
	        if(widget_service_state.equals("com.melmenex.screcorderlite.widget.START_SERVICE")){
	        	if(SoRecorder.recorderState.equals("start")){
	        		stopRecorder(context);
	        	}
	        }
        }
	}
	
	public void stopRecorder(Context context){
        // This method is public, so it checks again that the recorder is not already "stop" before
        // sending the STOP_SERVICE action to ScRecorderService.
        if(!SoRecorder.recorderState.equals("stop")){
        	
        	Intent stop_in = new Intent(context, ScRecorderService.class);
            stop_in.setAction("com.melmenex.screcorderlite.widget.STOP_SERVICE");
            context.startService(stop_in);

        }
	}
	
}
