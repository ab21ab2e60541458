/*
 * Runs a started service whose lifecycle callbacks broadcast ScWidget.ICON_UPDATE_SERVICE.
 * ScWidget.onReceive answers that broadcast with a full redraw of its widgets.
 */
package com.melmenex.screcorderlite.appwidget;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

public class WidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("onConfigurationChanged","재설정");
        sendBroadcast(new Intent(ScWidget.ICON_UPDATE_SERVICE));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sendBroadcast(new Intent(ScWidget.ICON_UPDATE_SERVICE));
    }

    @Override
    public void onDestroy() {
        Log.i("onDestroy","서비스 끝");
        super.onDestroy();
        sendBroadcast(new Intent(ScWidget.ICON_UPDATE_SERVICE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("onStartCommand","서비스 다시 시작");
        super.onStartCommand(intent, flags, startId);
        sendBroadcast(new Intent(ScWidget.ICON_UPDATE_SERVICE));
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("onDestroy","서비스 끝");
        sendBroadcast(new Intent(ScWidget.ICON_UPDATE_SERVICE));
        return super.onUnbind(intent);
    }
}
