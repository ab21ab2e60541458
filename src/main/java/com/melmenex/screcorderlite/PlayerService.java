/*
 * Plays one file in a foreground service whose notification shows elapsed and total time. A START
 * intent stores its extras in static fields, builds an ScPlayer through preparSound and posts the
 * notification. A "stop" intent or a failed load ends the service, and onDestroy then resets the
 * statics. Timer and prepare callbacks from ScPlayer feed uiUpdate, which rewrites the
 * notification and passes the position on to onTimerKListener. Other classes reach playback
 * through the static scP, playerState and listeners, and preparSound kills any earlier player
 * before it replaces scP.
 */
package com.melmenex.screcorderlite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.melmenex.screcorderlite.utill.MinuToast;
import com.galvalia.androidlibrary.lettertool.UnitMake;

public class PlayerService extends Service {

	public static final String PAGE_NO = "page_no" ;
	static public final int service_id = 557 ;
	public static final String START = "start",
								FILE_PATH = "file_path",
								START_PLAY = "start_play",
								STOP = "stop" ;
	/**
	 * Shared with other classes; it is replaced on each START and set to null in onDestroy.
	 */
	public static ScPlayer scP = null;
	/**
	 * Holds START or STOP, and timer ticks update the notification only while it equals START.
	 */
	public static String playerState = "stop" ;
	public static OnSendToPlayerService onSendToPlayerService = null;
	public static ScPlayer.OnTimerListener onTimerKListener = null ;
	public static boolean startPlay = true ;
	public static int pageNo = 2;
	public long thread_id = -1, nowTime = 0 ;
	public String totalTme = "", proTme = "" ;
	
	protected MinuToast mToast = new MinuToast();
	
	private Intent nt_in ;
	private Notification.Builder ntB ;
	private NotificationManager nm ;
	public Notification nt ;
	public PendingIntent pen_in ;
	private String filePath = "" ;
	private UnitMake um = new UnitMake() ;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Puts every static field back to its start value, so the next START finds no leftover
		// player or callback.
		// A stop with no START before it finds no notification and no player.
		if (nm != null)
			nm.cancel(service_id) ;
		playerState = PlayerService.STOP;
		if (scP != null) {
			scP.soundKill() ;
			scP.setOnLoadComplrtionListener(null);
		}
		scP = null;
		filePath = "" ;
		startPlay = true;
		pageNo = 2;
		onSendToPlayerService = null;
		nowTime = 0 ;
		totalTme = "" ;
		proTme = "" ;
		System.gc();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extras are read under the same keys as FILE_PATH, START_PLAY and PAGE_NO. The page
		// defaults to 1 here, although the field starts at 2.
		if (intent.getAction().equals(START)) {
			playerState = PlayerService.START;
			filePath = intent.getStringExtra("file_path");
			startPlay = intent.getBooleanExtra("start_play", true);
			pageNo = intent.getIntExtra("page_no", 1) ;
			
			// 뮤직 준비.
			preparSound(filePath, intent.getBooleanExtra("start_play", true));
			
			// A callback with an empty body, set so that the field is non-null while the service
			// runs.
			onSendToPlayerService = new OnSendToPlayerService() {

				@Override
				public void onSendToPlayerService(int meg) {
				}
				
			} ;
			// 노티피 메니저 생성.
			nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE) ;
			nowTime = System.currentTimeMillis() ;
			
    		nt_in = new Intent(getApplicationContext(), ScTabMain.class) ;
    		nt_in.setAction(Intent.ACTION_VIEW) ;
    		// These flags bring an already running ScTabMain to the front when the notification is
    		// tapped, instead of stacking a new copy.
    		nt_in.addFlags
    		(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
    				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
    		pen_in = PendingIntent.getActivity(this, 0, nt_in, 0) ;
    		
			// Both texts show zero seconds until onLoadCompletion replaces totalTme with the
			// file's length.
			proTme = um.timerMake
					(0, ScTabMain.INSERT_UNIT, "00", 0) ;
    		totalTme = proTme ;
    		
			ntB = new Notification.Builder(this) ;
			ntB.setSmallIcon(R.drawable.player_icon) ;
			ntB.setTicker(getString(R.string.sc_player_start_meg)) ;
			ntB.setWhen(nowTime) ;
		    nt = ntB.getNotification() ;
		    nt.setLatestEventInfo(this, proTme, totalTme, pen_in) ;
		    // Running in the foreground under service_id keeps the notification tied to the
		    // service until it stops.
		    startForeground(service_id, nt) ;
		} else if (intent.getAction().equals("stop")) {
			playerState = PlayerService.STOP ;
			stopService();
		}
		// START_NOT_STICKY means that if the system kills the process, the service is not
		// restarted without a new intent.
		return START_NOT_STICKY;
	}
	
	public void stopService() {
		stopSelf() ;
	}

	/**
	 * Needs nt and nm from the START branch. timeDate is in milliseconds and only whole seconds
	 * reach the text, so 65400 gives 65, while the listener gets the raw 65400.
	 */
	public void uiUpdate(int timeDate) {
		int curr;
		curr = timeDate / 1000;
		proTme = um.timerMake
				(curr, ScTabMain.INSERT_UNIT, "00", 0) ;
		if(onTimerKListener != null) {
			onTimerKListener.onTimer(timeDate) ;
		}
		nt.setLatestEventInfo(this, proTme, totalTme, pen_in) ;
		nm.notify(service_id, nt) ;
	}

	public void preparSound(String path, boolean startPlay) {
		// A START while a file is loaded or playing ends that player first.
		if (scP != null)
			scP.soundKill() ;
		scP = new ScPlayer(path, startPlay, getApplicationContext());
		setStateEventListener();
		scP.setOnLoadComplrtionListener(new OnLoadCompletionListener() {
			@Override
			public void onLoadCompletion(boolean bool, long Thread_id,
					Thread thread) {
				// On success the duration in milliseconds is cut to seconds for the total. On
				// failure the tab is told and the service stops, which leads to onDestroy.
				if (bool) {
					totalTme = um.timerMake
							(scP.getmPlayer().getDuration() / 1000, ScTabMain.INSERT_UNIT, "00", 0) ;
					uiUpdate(scP.getmPlayer().getCurrentPosition());
					if(ScTabMain.onSendToTab != null) {
						ScTabMain.onSendToTab.onSendToTabListener(bool);
					}
			    	
				} else {
					if(ScTabMain.onSendToTab != null) {
						ScTabMain.onSendToTab.onSendToTabListener(bool);
					}
					stopService();
				}
			}
		});
		// Both listeners are attached before loadSound is called, and thread_id keeps the value it
		// returns.
		thread_id = scP.loadSound(true);
	}

	public void setStateEventListener() {
		scP.setOnTimerKListener(new ScPlayer.OnTimerListener() {

			@Override
			public void onTimer(int timeDate) {
				if (playerState.equals(PlayerService.START)) {
					uiUpdate(timeDate);
				}
			}
		});
		scP.setOnPrepareListener(new ScPlayer.OnPrepareListener() {
			
			@Override
			public void onPrepare(int msg) {
				// Codes 1, 5, 7 and 14 are only forwarded to ScPlayerDF. Codes 4, 6, 10 and 12 are
				// forwarded and also refresh the notification, and 9 and 11 only refresh it. Code
				// 13 shows a failure toast, is forwarded and stops the service, and other codes
				// are ignored.
				switch (msg) {
				case 1 :
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(1) ;
					}
					break ;
				case 4 :
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(4) ;
					}
					uiUpdate(scP.getmPlayer().getCurrentPosition()) ;
					break ;
				case 5 :
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(5) ;
					}
					break ;
				case 6 :
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(6) ;
					}
					uiUpdate(scP.getmPlayer().getCurrentPosition()) ;
					break ;
				case 7 :
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(7) ;
					}
					break ;
				case 9 :
					uiUpdate(scP.getmPlayer().getCurrentPosition()) ;
					break ;
				case 10 :
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(10) ;
					}
					uiUpdate(scP.getmPlayer().getCurrentPosition()) ;
					break ;
				case 11 :
					uiUpdate(scP.getmPlayer().getCurrentPosition()) ;
					break ;
				case 12 :
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(12) ;
					}
					uiUpdate(scP.getmPlayer().getCurrentPosition()) ;
					break ;
				case 13 : 
					mToast.makeToast(getApplicationContext(), 
							getString(R.string.player_fail_meg), Toast.LENGTH_SHORT) ;
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(13) ;
					}
					stopService() ;
					break ;
				case 14 :
					if(ScPlayerDF.onSendToPlayerDF != null) {
						ScPlayerDF.onSendToPlayerDF.onSendToPlayerDF(14) ;
					}
					break ;
					default : break ;
				}
			}
		}) ;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
