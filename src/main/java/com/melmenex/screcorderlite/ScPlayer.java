/*
 * Wraps one MediaPlayer for a single audio file and tracks its state as one of the SOUND_* strings
 * plus the playState and playLife flags. A constructor calls init and setSoundUrl, then the caller
 * runs loadSound. The background path prepares the player on a worker thread and posts the result
 * to load_handler, which installs the listeners, reads the duration, starts the 50 ms timer loop
 * and notifies onLoadCom and onPrepareListener. Seeking is two-phase: seekPause records whether
 * audio was playing, and the seek-complete listener resumes or stays paused from that record.
 * soundKill releases the player and returns the state to EMPTY.
 */
package com.melmenex.screcorderlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

public class ScPlayer {
    /**
     * Created in init and set to null by soundKill; while the loader thread is alive, that thread
     * uses it and soundKill from another thread leaves it alone.
     */
    private MediaPlayer mPlayer;
    private Thread load_thread;
    private String soundUrl;
    /**
     * Milliseconds, recorded by pause, seekPause, seekTo and the completion listener; setSoundUrl,
     * init and stop reset it to 0.
     */
    private int soundPosition = 0;
    /**
     * Stays -1 until loadSound starts a background load; it is then passed back through
     * onLoadCompletion.
     */
    private long threadId = -1;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object; handleMessage runs there, not on the loader thread.
     */
    final PrepareHandler load_handler = new PrepareHandler();
    /**
     * Posts the repeating timer ticks on the same constructing thread.
     */
    final Handler mHandler3 = new Handler();

    public final static String SOUND_LOADING = "sound_loading";         // 로딩 시작
    public final static String SOUND_PREPARE = "sound_prepare";         // 로딩 완료
    public final static String SOUND_STOP = "sound_stop";               // 스탑
    public final static String SOUND_EMPTY = "sound_empty";             // 초기값
    public final static String SOUND_PREPARE_ERROR = "sound_prepare_error"; // 로딩 실패
    public final static String SOUND_SEEK_PLAYING = "seek_playing";     // 사운드 이동시작(재생중)
    public final static String SOUND_SEEK_STOP = "seek_stop";           //  사운드 이동시작 (정지중)
    public final static String SOUND_SEEK_COMPLETION = "seek_completion";
    public final static String SOUND_PLAYING = "playing";
    public final static String SOUND_PAUSE = "pause";
    private String soundState = SOUND_EMPTY;

    /**
     * Read by the loader thread after prepare; soundKill during a load, or setLoadCancel in the
     * dialog, clears it so the finished load releases the player instead of reporting.
     */
    public boolean load_state = true;       // 현재오디오가 load 할 수 있는 상태인지
    /**
     * Gates only the onTimer report; the loop keeps rescheduling while playLife is true.
     */
    private boolean playState = false;              // 오디오가 재생중인지
    private boolean playLife = false;


    private boolean opening_start = true;               // 파일이 시작하자마자 재생될것인지 아니면
    // pause 상태에 있을것인지를 결정
    public String fileName = "";
    private Context context;

    /**
     * Codes seen in the shown code: 1 load ok, 2 load failed, 4 completion, 5 resumed after seek,
     * 6 paused after seek, 7 started, 10 seek start, 11 seek requested, 12 stop rewind done, 13
     * start failed, 14 replay.
     */
    public interface OnPrepareListener{
        public abstract void onPrepare(int code);
    }
    public OnPrepareListener onPrepareListener = null;

    public OnLoadCompletionListener onLoadCom = null;

    public interface OnTimerListener{
        public abstract void onTimer(int time);
    }
    public OnTimerListener onTimerKListener = null;
    private final int FRAME_TIME = 50; // 1000 ms / 20 = 50ms // 20frame

    /**
     * Leaves context null, so the completion listener never reads the replay setting for this
     * player.
     */
    public ScPlayer(File file, boolean opening_start){
        this.fileName = file.getName();
        this.opening_start = opening_start;
        init();
        setSoundUrl(file.getAbsolutePath());
        file.canExecute();
    }

    public ScPlayer(String fileName, boolean opening_start, Context context){
        this.context = context;
        File file = new File(fileName);
        file.canExecute();
        this.fileName = file.getName();
        this.opening_start = opening_start;
        init();
        setSoundUrl(fileName);
    }

    public void setSoundPosition(int sound_position){
        this.soundPosition = sound_position;
    }

    /**
     * Assigned from the player only when a background load succeeds, and zeroed by soundKill.
     */
    private int duration = 0;
    public int getDuration(){
        return duration;
    }

    Runnable mUpdateTimer2 = new Runnable() {
        public void run() {
            updateTimerView();
        }
    };


    /**
     * Each tick reports the current position and re-posts itself FRAME_TIME later, so 50 ms gives
     * 20 reports a second while playing.
     */
    private void updateTimerView(){
        if(playLife){
        if(playState) {
            onTimerKListener.onTimer(getmPlayer().getCurrentPosition());
        }
            // Re-checked because onTimer may run stopHandler; a cleared playLife then stops the
            // loop instead of posting one more tick.
            if(playLife)
                mHandler3.postDelayed(mUpdateTimer2, FRAME_TIME);
        }
    }

    /**
     * Both flags are set first because the first tick runs at once on the calling thread.
     */
    public void startHandler(){
        playState = true;
        playLife = true;
        updateTimerView();
    }

    public void stopHandler(){
        playLife = false;
        playState = false;
        // Drops a tick already queued, so no onTimer arrives after this returns.
        mHandler3.removeCallbacks(mUpdateTimer2);
    }

    /**
     * 사운드 로딩
     * 사운드 url 값으로 현재 mediaplayer 를 준비시킨다.
     * 플레이어가 준비되는 시간에 따라 시간차가 발생할 수 있기때문에 thread 로 load 하게한다.
     */
    public long loadSound(boolean load){
        // Result: the loader thread id when a background load starts, -1 if starting it threw, -2
        // after a synchronous prepare, -3 if the synchronous prepare failed.
        long result_thread_id = -1;
        if(load) {
            try {
                load_thread = new Thread(new Runnable() {
                    public void run() {
                        Message msg = new Message();
                        try {
                            mPlayer.setDataSource(soundUrl);
                            // prepare blocks until the file is ready, which is why this path runs
                            // on its own thread.
                            mPlayer.prepare();

                            // Started even when opening_start is false; the handler later seeks
                            // back to 0 for that case.
                            mPlayer.start();
                            if(!opening_start){
                                mPlayer.pause();                     // 재생을 멈추고 로드한다.
                            }
                            // A cancel that arrived during prepare is seen here; soundKill called
                            // from this thread finds itself as load_thread and so releases the
                            // player directly.
                            if (load_state) {
                                // Success and failure are told apart only by arg1: 1 or 2.
                                msg.arg1 = 1;
                                load_handler.sendMessage(msg);
                            } else {
                                soundKill();
                            }
                        } catch (Exception e) {
                            Log.i("sound loading error!", String.valueOf(e.getMessage()));
                            // A cancelled load is released, not reported as a failure.
                            if (load_state) {
                                msg.arg1 = 2;
                                load_handler.sendMessage(msg);
                            } else {
                                soundKill();
                            }
                        }
                    }
                });
                // Set before the thread starts, so a soundKill or setLoadCancel issued during the
                // load sees LOADING.
                soundState = SOUND_LOADING;
                this.threadId = load_thread.getId();
                load_thread.start();
                Log.i("thread_id start", String.valueOf(threadId));
                result_thread_id = threadId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Preset to -3 so any exception from setDataSource or prepare returns -3; only a full
            // success reaches -2.
            result_thread_id = -3;
            try {
                mPlayer.setDataSource(soundUrl);
                mPlayer.prepare();
                // The synchronous path installs the listeners itself and leaves the player
                // prepared but not started.
                setEvent();
                soundState = SOUND_PREPARE;
                result_thread_id = -2;
            } catch (Exception e) {}
        }
        return result_thread_id;
    }



    public long getThreadId(){
        return threadId;
    }


    /**
     * Returns 0 when started, 2 when already playing, 3 when there is no player, and 1 when start
     * threw, which is also reported as code 13.
     */
    public int start(){
        int result = 1;
        if(mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                try {
                    soundState = SOUND_PLAYING;
                    playState = true;
                    mPlayer.start();
                    if(onPrepareListener != null)
                        onPrepareListener.onPrepare(7);
                    result = 0;
                }catch (Exception e){
                    if(onPrepareListener != null)
                        onPrepareListener.onPrepare(13);
                }
            } else {
                result = 2;
            }
        }else{
            result = 3;
        }
        return result;
    }

    public boolean pause(){
        boolean result = false;
        if(mPlayer != null) {
            // Cleared even when nothing is playing, so the timer stops reporting either way; true
            // is returned only after a real pause.
            playState = false;
            if (mPlayer.isPlaying()) {
                setSoundPosition(mPlayer.getCurrentPosition());
                mPlayer.pause();
                soundState = SOUND_PAUSE;
                result = true;
            }
        }
        return result;
    }

    public boolean stop(){
        boolean result = false;
        if(mPlayer != null) {
            playState = false;
            // PAUSE and PLAYING are accepted too, so a paused player can also be stopped.
            if (mPlayer.isPlaying() || soundState.equals(SOUND_PAUSE)  || soundState.equals(SOUND_PLAYING) ) {

                // Paused and rewound rather than stopped, so the player stays prepared; the
                // seekTo(0) then reaches the seek-complete listener, which turns STOP into PAUSE
                // and reports 12.
                mPlayer.pause();
                soundPosition = 0;
                soundState = SOUND_STOP;
                mPlayer.seekTo(soundPosition);
                result = true;
            }
        }
        return result;
    }

    /**
     * Call before seekTo: the state written here decides what the seek-complete listener does.
     */
    public void seekPause(){
        playState = false;
        setSoundPosition(mPlayer.getCurrentPosition());
        if(mPlayer.isPlaying()) {
            mPlayer.pause();
            soundState = SOUND_SEEK_PLAYING;
        }else{
            soundState = SOUND_SEEK_STOP;
        }
        if(onPrepareListener != null)
            onPrepareListener.onPrepare(10); // seek start
    }

    /**
     * Code 11 fires at once, before the seek finishes; the result arrives later in onSeekComplete.
     * Example: seekPause while playing sets SEEK_PLAYING, seekTo(12000) follows, and on completion
     * the state becomes PLAYING, the player restarts and code 5 is reported.
     */
    public void seekTo(int time){
        soundPosition = time;
        if(mPlayer != null) {
            mPlayer.seekTo(soundPosition);
        }
        if(onPrepareListener != null)
            onPrepareListener.onPrepare(11); // seek complete
    }

    public String getName(){
        return fileName;
    }

    public String getSoundState(){
        return soundState;
    }

    public String getSoundUrl(){
        return soundUrl;
    }

    /**
     * Only stores the path; nothing is loaded until loadSound.
     */
    public void setSoundUrl(String soundUrl){
        this.soundUrl = soundUrl;
        soundPosition = 0;
    }

    /**
     * Returns null after soundKill.
     */
    public MediaPlayer getmPlayer(){
        return mPlayer;
    }

    public Thread getThread(){
        return load_thread;
    }


    public int getSoundPosition(){
        return soundPosition;
    }

    /**
     * Listeners are removed before release so no completion or seek callback reaches a released
     * player. Always ends with state EMPTY and duration 0. While the loader thread runs, the player
     * is left to it: it sees load_state cleared below and releases the player itself.
     */
    public void soundKill(){
        stopHandler();
        duration = 0;
        // True only when another thread calls this while the loader is still running.
        boolean loading = load_thread != null && load_thread.isAlive() && Thread.currentThread() != load_thread;
          if(mPlayer != null && !loading) {
              try {
                  removeEvent();
                  // stop is applied only while playing; reset and release follow in every case.
                  if (mPlayer.isPlaying())
                        mPlayer.stop();
                    mPlayer.reset();
                    mPlayer.release();
                    mPlayer = null;
              } catch (Exception e) {
                  e.printStackTrace();
                  Log.i("soundKill", "error 297");
                  removeEvent();
                  mPlayer.reset();
                  mPlayer.release();
                  mPlayer = null;
              }
            mPlayer = null;
            System.gc();
        }
        if(SOUND_LOADING.equals(soundState))
            load_state = false;

        soundState = SOUND_EMPTY;
    }


    /**
     * soundKill runs first so an existing player is released before the new one replaces it.
     */
    public void init(){
        soundKill();
        soundPosition = 0;
        mPlayer = new MediaPlayer();
    }

    public void setOnPrepareListener(OnPrepareListener onPrepareListener){
        this.onPrepareListener = onPrepareListener;
    }

    public void setOnTimerKListener(OnTimerListener onTimerKListener){
        this.onTimerKListener = onTimerKListener;
    }

    public void removeEvent(){
        getmPlayer().setOnCompletionListener(null);
        getmPlayer().setOnSeekCompleteListener(null);
    }
    /**
     * Installed after a successful load, by PrepareHandler or by the synchronous path of
     * loadSound.
     */
    public void setEvent() {
        // 재생 완료 시 발생
        getmPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("sound completion", "true");
                // The position is set to the full length, so a reopened dialog shows the bar at
                // the end.
                setSoundPosition(mp.getDuration());
                // A player built from a File has no context, and so no replay setting.
                SharedPreferences shared = (context == null) ? null : context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
                // With replay on, start from the completed state plays again from the beginning
                // and soundState is left unchanged.
                if(shared != null && shared.getBoolean(ScPlayerDF.REPLAY,false)){
                    playState = true;
                    mPlayer.start();
                    if(onPrepareListener != null)
                        onPrepareListener.onPrepare(14); /// replay start
                }else {
                    playState = false;
                    soundState = SOUND_PREPARE;
                    if (onPrepareListener != null)
                        onPrepareListener.onPrepare(4); /// completion
                }
            }
        });
        // seek 이동 완료 시 발생
        getmPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.i("p",soundState);

                // 재생 중 seek 명령이 시작되면 정지하고 두번째 성공을 불렀을 때 start() 한다
                if(soundState.equals(SOUND_SEEK_PLAYING)){
                    soundState = SOUND_PLAYING;
                    mPlayer.start();
                    if(onPrepareListener != null) onPrepareListener.onPrepare(5); // start
                    playState = true;
                }// 정지 중 seek 명령이 시작되면 start() 하지않는다.
                else if(soundState.equals(SOUND_SEEK_STOP)){
                    soundState = SOUND_PAUSE;
                    if(onPrepareListener != null) onPrepareListener.onPrepare(6); // stop
                }else if(soundState.equals(SOUND_STOP)){
                    soundState = SOUND_PAUSE;
                    if(onPrepareListener != null) onPrepareListener.onPrepare(12); //reset,
                }
            }
        });

    }

    public void setOnLoadComplrtionListener(OnLoadCompletionListener onLoadCom){
        this.onLoadCom = onLoadCom;
    }

        /**
         * Runs on the Looper of the thread that built the ScPlayer.
         */
        public class PrepareHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.arg1 == 1) {
                // Read here because the player has just been prepared.
                duration = mPlayer.getDuration();
                setEvent();
                if(!opening_start){
                    soundState = SOUND_PREPARE;
                    // Rewinds over the short start made by the loader; with state PREPARE, the
                    // seek-complete listener takes no branch.
                    seekTo(0);
                }else{
                   soundState = SOUND_PLAYING;
                }
                // The timer loop starts in both cases.
                startHandler();
                onLoadCom.onLoadCompletion(true, getThreadId(), load_thread);
            } else if (msg.arg1 == 2) {
                soundKill();
                Log.i("error", "load error");
                // Set after soundKill, which had set EMPTY, so callers can still see that the load
                // failed.
                soundState = SOUND_PREPARE_ERROR;
                onLoadCom.onLoadCompletion(false, getThreadId(),load_thread);
            }
            // The load result itself, 1 or 2, becomes the onPrepare code.
            if (onPrepareListener != null)
                onPrepareListener.onPrepare(msg.arg1);
        }
    }

}
