package com.melmenex.screcorderlite.appwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.galvalia.androidlibrary.ObjectTool;
import com.galvalia.androidlibrary.lettertool.UnitMake;
import com.galvalia.androidlibrary.media.OnRecorderComplete;
import com.galvalia.androidlibrary.media.OnRecorderErrorListener;
import com.galvalia.androidlibrary.media.SoRecorder;
import com.galvalia.screcorder.folder.FolderManager;
import com.galvalia.screcorder.folder.FolderManagerActivity;
import com.melmenex.screcorderlite.ListBlankFragment;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.ScTabMain;
import com.melmenex.screcorderlite.scdb.DBAdqpter;
import com.melmenex.screcorderlite.setting.NotiIconDF;
import com.melmenex.screcorderlite.setting.ScRecorderSetting;
import com.melmenex.screcorderlite.utill.MinuToast;

import java.io.File;

/**
 * Foreground service that records through SoRecorder. Actions: ScWidget.START_SERVICE,
 * ScWidget.STOP_SERVICE and "cancel". Every state change goes to the screens' onStateMain hooks
 * and to the widget.
 */
public class ScRecorderService extends Service {

	public static final String SD_PATH = "sd_path";
	public static final String SD_USE = "sd_use";
	public static final String START_ERROR = "start_error";
	public static final String RECORDING_ERROR = "recording_error";
	public static final int SET_INTERRUPT = 1;
	// SET_INTERRUPT while a recording runs, 0 otherwise
	public static int interrupt = 0;
	public static String stringTime = "00:00:00";
	public static boolean mainActivityLife = false;
	static public final int service_id = 556;

	private SoRecorder sr = null;
	private long seconds = 0;
	private Handler handler = new Handler();
	private Notification.Builder ntB;
	private NotificationManager nm;
	private UnitMake um = new UnitMake();
	protected MinuToast mToast = new MinuToast();

	/**
	 * Storage reserve in MB (pref "storage", default 500), kept free on the SD card when the save
	 * folder is on it, else on the primary storage.
	 */
	public static void setOUTSIDESDBite(SharedPreferences sha) {
		if (sha.getString(SD_PATH, null) != null && sha.getBoolean(SD_USE, false))
			SoRecorder.setSDBite(sha.getInt(ScRecorderSetting.STORAGE, ScRecorderSetting.DEFULT_STORAGE), sha.getString(SD_PATH, null));
		else
			SoRecorder.setBite(sha.getInt(ScRecorderSetting.STORAGE, ScRecorderSetting.DEFULT_STORAGE));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (ScWidget.START_SERVICE.equals(action)) {
			if (SoRecorder.recorderState.equals(SoRecorder.RECORDER_STOP))
				start();
		} else if (ScWidget.STOP_SERVICE.equals(action) || "cancel".equals(action)) {
			// stopThread outside "start" would leave stopState set and block later stops.
			if (sr != null && SoRecorder.recorderState.equals(SoRecorder.RECORDER_START)) {
				if (ScWidget.STOP_SERVICE.equals(action))
					sr.stopRecorder();
				else
					sr.cancel();
			} else if (sr == null) {
				stopSelf();
			}
		}
		return START_NOT_STICKY;
	}

	private void start() {
		SharedPreferences sha = getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		setOUTSIDESDBite(sha);
		sr = SoRecorder.getSoRecorder(this, FolderManager.getFolderSavePath(this),
				ScRecorderService.class.getName(), sha.getInt("quality", 2));
		sr.onError = new OnRecorderErrorListener() {
			@Override
			public void onRecorderErrorListener(int what, int extra, int state) {
				end(state == SoRecorder.START_ERROR ? START_ERROR : RECORDING_ERROR, null);
			}
		};
		sr.complete = new OnRecorderComplete() {
			@Override
			public void onRecorderComplete(int what, int state, File file) {
				if (state == SoRecorder.CANLCE) {
					end("cancel", null);
				} else if (what == OnRecorderComplete.NO) {
					end(RECORDING_ERROR, null);
				} else {
					DBAdqpter dba = new DBAdqpter(getApplicationContext());
					dba.DBSave(file, null);
					dba.close();
					end(ScWidget.STOP_SERVICE, file.getAbsolutePath());
					if (ListBlankFragment.onSendToChild != null)
						ListBlankFragment.onSendToChild.onSendToChild(1, "send_ui_update", null);
				}
			}
		};
		sr.clean(); // the folder of the last recording stays until clean(), so resolve the save folder now
		sr.basisFileMake();
		if (sr.startRecorder(MediaRecorder.AudioSource.MIC) != SoRecorder.S_CODE_START)
			return; // a failed start already ended through onError

		interrupt = SET_INTERRUPT;
		seconds = 0;
		stringTime = "00:00:00";
		startForeground(service_id, notification(sha));
		widgetState(ScWidget.START_SERVICE);
		stateMain(ScWidget.START_SERVICE, null);
		handler.postDelayed(tick, 1000);
	}

	private Notification notification(SharedPreferences sha) {
		if (ntB == null) {
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent nt_in = new Intent(getApplicationContext(), ScTabMain.class);
			nt_in.setAction(Intent.ACTION_VIEW);
			nt_in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Positions 2-19 of the icon list are framework drawables, as in WidgetIconAdapter.
			int pos = sha.getInt(ScRecorderSetting.NOTIFICATION_ICON_KEY, 0);
			ObjectTool ot = new ObjectTool(this);
			int icon = (pos >= 2 && pos < 20)
					? ot.getIdentifierPackage(NotiIconDF.ICONS[pos], "drawable", "android")
					: ot.getIdentifier(NotiIconDF.ICONS[pos], "drawable");
			ntB = new Notification.Builder(this);
			ntB.setSmallIcon(icon);
			ntB.setContentTitle(sha.getString("noti_title", getString(R.string.noti_top_title)));
			ntB.setWhen(System.currentTimeMillis());
			ntB.setOngoing(true);
			ntB.setContentIntent(PendingIntent.getActivity(this, 0, nt_in, 0));
		}
		String text = sha.getString("noti_text", getString(R.string.now_recoding));
		if (sha.getBoolean("noti_time", true))
			text = text + "  " + stringTime;
		ntB.setContentText(text);
		return ntB.getNotification();
	}

	/**
	 * Once a second while recording: elapsed time to the recorder tab and the notification, and
	 * a stop by itself at the one-recording limit or when the storage reserve is reached.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!SoRecorder.recorderState.equals(SoRecorder.RECORDER_START))
				return;
			SharedPreferences sha = getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
			seconds++;
			stringTime = um.timerMake(seconds, ScTabMain.INSERT_UNIT, "00", 0);
			long left = sha.getInt(ScRecorderSetting.SAVE_TIME, ScRecorderSetting.DEFULT_TIME) - seconds;
			if (ScTabMain.onLoadTime != null)
				ScTabMain.onLoadTime.onLoadTime(stringTime, left);
			if (sha.getBoolean("noti_time", true))
				nm.notify(service_id, notification(sha));
			long max = (sha.getString(SD_PATH, null) != null && sha.getBoolean(SD_USE, false))
					? SoRecorder.getSDMaxTime(sha.getString(SD_PATH, null)) : SoRecorder.getMaxTime();
			if (left <= 0) {
				mToast.makeToast(getApplicationContext(), getText(R.string.sc_recorder_max_meg), Toast.LENGTH_LONG);
				sr.stopRecorder();
			} else if (max <= 0) {
				mToast.makeToast(getApplicationContext(), getText(R.string.sc_recorder_max_meg2), Toast.LENGTH_LONG);
				sr.stopRecorder();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private void end(String state, Object ob) {
		handler.removeCallbacks(tick);
		interrupt = 0;
		stringTime = "00:00:00";
		if (state.equals(START_ERROR) || state.equals(RECORDING_ERROR))
			mToast.makeToast(getApplicationContext(), getText(R.string.sc_recording_error_me), Toast.LENGTH_SHORT);
		widgetState(ScWidget.STOP_SERVICE);
		stateMain(state, ob);
		stopForeground(true);
		stopSelf();
	}

	private void widgetState(String state) {
		getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS).edit()
				.putString(ScWidget.SERVICE_KEY, state).commit();
		sendBroadcast(new Intent(state));
	}

	private void stateMain(String state, Object ob) {
		if (ScTabMain.onStateMain != null)
			ScTabMain.onStateMain.onStateMain(state, ob);
		if (ScRecorderSetting.onStateMain != null)
			ScRecorderSetting.onStateMain.onStateMain(state, ob);
		if (FolderManagerActivity.onStateMain != null)
			FolderManagerActivity.onStateMain.onStateMain(state, ob);
	}
}
