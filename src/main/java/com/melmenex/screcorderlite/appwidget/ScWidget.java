/*
 * Draws a home-screen widget with two buttons: one sends START_SERVICE to ScRecorderService and
 * the other sends STOP_SERVICE. Only one button is shown, chosen by the state string saved under
 * SERVICE_KEY in the "Sc_Recorder" preferences. onUpdate and upDateAppWidget build the same
 * RemoteViews. onReceive sends every broadcast, including the ICON_UPDATE action that
 * WidgetService sends, on to upDateAppWidget. The button icons are chosen from preference keys on
 * each redraw.
 */
package com.melmenex.screcorderlite.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.setting.UseImageDF;
import com.melmenex.screcorderlite.setting.WidgetSeleteDF;
import com.galvalia.androidlibrary.ObjectTool;
import com.galvalia.androidlibrary.media.SoRecorder;

public class ScWidget extends AppWidgetProvider {
    /**
     * These action strings also serve as the saved recorder state: SERVICE_KEY holds START_SERVICE
     * or STOP_SERVICE, and the same strings tag the two button intents.
     */
    public static final String START_SERVICE = "com.melmenex.screcorderlite.widget.START_SERVICE";
    public static final String STOP_SERVICE = "com.melmenex.screcorderlite.widget.STOP_SERVICE";
    public static final String ICON_UPDATE_SERVICE = "com.melmenex.screcorderlite.widget.ICON_UPDATE";
    public static final String SERVICE_KEY = "service_key";

    public ScWidget() {
        super();

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Redraws each given widget id on its own. Unlike upDateAppWidget, it does not check the
        // recorder's state, and it leaves visibility at the layout defaults when the saved state
        // is neither action.
        final int N = appWidgetIds.length;
        Log.i("" + N, "onUpdate");
        ObjectTool ot = new ObjectTool(context);

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            Intent start_in = new Intent(context, ScRecorderService.class);
            start_in.setAction(START_SERVICE);
            Intent stop_in = new Intent(context, ScRecorderService.class);
            stop_in.setAction(STOP_SERVICE);
            // Both PendingIntents use request code 0 but differ by action, so the system keeps
            // them as two separate intents. FLAG_UPDATE_CURRENT reuses an existing one and
            // replaces its extras.
            PendingIntent start_pin = PendingIntent.getService(
                    context,
                    0, start_in,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent stop_pin = PendingIntent.getService(
                    context,
                    0, stop_in,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.sc_widget_layout);
            SharedPreferences sha;
            sha = context.getSharedPreferences(
                    "Sc_Recorder",
                    Context.MODE_MULTI_PROCESS);
            String serviceState = sha.getString(SERVICE_KEY, "");
            // Start button icon: a key value of 1 picks the tran_icon drawable,
            // UseImageDF.OFF_REQUEST_CODE shows the picture stored at image_off_uri, and any other
            // value indexes WidgetSeleteDF.ICONS. A missing key (0) gives ICONS[0] and a stored 3
            // gives ICONS[3], so the value must stay within the array.
            if (1 == sha.getInt("widget_icon_key_off", 0)) {
                rv.setImageViewResource(R.id.sc_widget_start_btn,
                        ot.getIdentifier("tran_icon", "drawable"));
            } else if (UseImageDF.OFF_REQUEST_CODE == sha.getInt("widget_icon_key_off", 0)) {
                rv.setImageViewUri(R.id.sc_widget_start_btn, Uri.parse(sha.getString("image_off_uri", "")));
            } else {
                rv.setImageViewResource(R.id.sc_widget_start_btn,
                        ot.getIdentifier(WidgetSeleteDF.ICONS[sha.getInt("widget_icon_key_off", 0)], "drawable"));
            }

            // The stop button uses the same scheme, with ON_REQUEST_CODE, image_on_uri and
            // ICONS_2.
            if (1 == sha.getInt("widget_icon_key_on", 0)) {
                rv.setImageViewResource(R.id.sc_widget_stop_btn,
                        ot.getIdentifier("tran_icon", "drawable"));
            } else if (UseImageDF.ON_REQUEST_CODE == sha.getInt("widget_icon_key_on", 0)) {
                rv.setImageViewUri(R.id.sc_widget_stop_btn, Uri.parse(sha.getString("image_on_uri", "")));
            } else {
                rv.setImageViewResource(R.id.sc_widget_stop_btn,
                        ot.getIdentifier(WidgetSeleteDF.ICONS_2[sha.getInt("widget_icon_key_on", 0)], "drawable"));
            }

            // Only one button is visible at a time, and the visible one decides which intent a tap
            // can send.
            if (serviceState.equals(START_SERVICE)) {
                rv.setViewVisibility(R.id.sc_widget_start_btn, View.INVISIBLE);
                rv.setViewVisibility(R.id.sc_widget_stop_btn, View.VISIBLE);
            } else if (serviceState.equals(STOP_SERVICE)) {
                rv.setViewVisibility(R.id.sc_widget_start_btn, View.VISIBLE);
                rv.setViewVisibility(R.id.sc_widget_stop_btn, View.INVISIBLE);
            }
            rv.setOnClickPendingIntent(R.id.sc_widget_start_btn, start_pin);
            rv.setOnClickPendingIntent(R.id.sc_widget_stop_btn, stop_pin);

            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }



    /**
     * The three widget actions are only logged here. Other broadcasts, such as the system's widget
     * update, go to super, which passes them to onUpdate, onEnabled or onDisabled. Every path then
     * ends in a full redraw, so a system update draws the widget twice.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(START_SERVICE)) {
                Log.i(action, "onReceive");

            } else if (action.equals(STOP_SERVICE)) {
                Log.i(action, "onReceive");

            }else if (action.equals(ICON_UPDATE_SERVICE)){
                Log.i(action, "onReceive");
            }
            else {
                Log.i("em", "onReceive");
                super.onReceive(context, intent);
            }
            upDateAppWidget(context,action);
    }

    /**
     * Redraws every instance of this widget at once through its ComponentName. Before that, it
     * corrects the saved state if the recorder has already stopped.
     */
    public void upDateAppWidget(Context context, String action) {
        SharedPreferences sha;


        Intent start_in, stop_in;

        PendingIntent start_pin, stop_pin;

        sha = context.getSharedPreferences(
                "Sc_Recorder",
                Context.MODE_MULTI_PROCESS);
        String serviceState = sha.getString(SERVICE_KEY, "");

        // Recorder already stopped while the saved state still says started: reset it
        if (SoRecorder.recorderState.equals("stop")
                && serviceState.equals(START_SERVICE)) {

            // commit writes synchronously, so the value is stored before it is read back below. A
            // saved START_SERVICE becomes STOP_SERVICE, and the widget then shows the start
            // button.
            SharedPreferences.Editor se = sha.edit();
            se.putString(SERVICE_KEY, STOP_SERVICE);
            se.commit();
            sha = context.getSharedPreferences(
                    "Sc_Recorder",
                    Context.MODE_MULTI_PROCESS);
            serviceState = sha.getString(SERVICE_KEY, "");
        }

        ComponentName thisWidget = new ComponentName(context, ScWidget.class);
        AppWidgetManager aw = AppWidgetManager.getInstance(context);
        // With no widget placed there is nothing to draw, but the state correction above has
        // already been saved.
        if (aw.getAppWidgetIds(thisWidget).length < 1)
            return;

        start_in = new Intent(context, ScRecorderService.class);
        start_in.setAction(START_SERVICE);
        stop_in = new Intent(context, ScRecorderService.class);
        stop_in.setAction(STOP_SERVICE);
        start_pin = PendingIntent.getService(
                context,
                0, start_in,
                PendingIntent.FLAG_UPDATE_CURRENT);
        stop_pin = PendingIntent.getService(
                context,
                0, stop_in,
                PendingIntent.FLAG_UPDATE_CURRENT);

        ObjectTool ot = new ObjectTool(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.sc_widget_layout);
        // Icon selection follows the same key rules as onUpdate: 1, the request code, or an index
        // into ICONS and ICONS_2.
        if (1 == sha.getInt("widget_icon_key_off", 0)) {
            rv.setImageViewResource(R.id.sc_widget_start_btn,
                    ot.getIdentifier("tran_icon", "drawable"));

        } else if(UseImageDF.OFF_REQUEST_CODE==sha.getInt("widget_icon_key_off",0)){
            rv.setImageViewUri(R.id.sc_widget_start_btn,Uri.parse(sha.getString("image_off_uri","")));
        }else {
            rv.setImageViewResource(R.id.sc_widget_start_btn,
                    ot.getIdentifier(WidgetSeleteDF.ICONS[sha.getInt("widget_icon_key_off", 0)], "drawable"));
        }

        if (1 == sha.getInt("widget_icon_key_on", 0)) {
            rv.setImageViewResource(R.id.sc_widget_stop_btn,
                    ot.getIdentifier("tran_icon", "drawable"));
        }else if(UseImageDF.ON_REQUEST_CODE==sha.getInt("widget_icon_key_on",0)){
            rv.setImageViewUri(R.id.sc_widget_stop_btn,Uri.parse(sha.getString("image_on_uri","")));
        }else {
            rv.setImageViewResource(R.id.sc_widget_stop_btn,
                    ot.getIdentifier(WidgetSeleteDF.ICONS_2[sha.getInt("widget_icon_key_on", 0)], "drawable"));
        }

        if (serviceState.equals(START_SERVICE)) {
            rv.setViewVisibility(R.id.sc_widget_start_btn, View.INVISIBLE);
            rv.setViewVisibility(R.id.sc_widget_stop_btn, View.VISIBLE);
        } else if (serviceState.equals(STOP_SERVICE)) {
            rv.setViewVisibility(R.id.sc_widget_start_btn, View.VISIBLE);
            rv.setViewVisibility(R.id.sc_widget_stop_btn, View.INVISIBLE);
        }else {
            rv.setViewVisibility(R.id.sc_widget_start_btn, View.VISIBLE);
            rv.setViewVisibility(R.id.sc_widget_stop_btn, View.INVISIBLE);
        }
        rv.setOnClickPendingIntent(R.id.sc_widget_start_btn, start_pin);
        rv.setOnClickPendingIntent(R.id.sc_widget_stop_btn, stop_pin);
        Log.i("bu",String.valueOf(aw.getAppWidgetIds(thisWidget).length));
        // A single update through the ComponentName replaces the views of all instances.
        aw.updateAppWidget(thisWidget, rv);
    }

    /**
     * Runs when the first instance of this widget is added. It starts WidgetService, whose
     * lifecycle broadcasts trigger redraws.
     */
    @Override
    public void onEnabled(Context context) {
        Log.i("onEnabled", "onEnabled");
        Intent widgetDervice = new Intent(context, WidgetService.class);
        context.startService(widgetDervice);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.i("onDisabled", "onDisabled");
        Intent widgetDervice = new Intent(context, WidgetService.class);
        context.stopService(widgetDervice);
        super.onDisabled(context);
    }
}
