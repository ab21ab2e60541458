/*
 * Dialog fragment that shows and drives the playback held in PlayerService.scP, a shared ScPlayer.
 * The buttons and seek bar call into that player directly, while updates come back through two
 * static hooks: PlayerService.onTimerKListener feeds periodic positions to the seek bar, and
 * onSendToPlayerDF, set in onResume and cleared on close, receives codes matching ScPlayer's
 * onPrepare codes and changes which buttons are shown. The replay switch is stored under REPLAY in
 * the "Sc_Recorder" preferences, which ScPlayer's completion listener reads. Closing by button or
 * back key sends a "stop" action to PlayerService and then dismisses.
 */
package com.melmenex.screcorderlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalia.androidlibrary.lettertool.UnitMake;

public class ScPlayerDF extends BasisDialogFragment {

    // 서비스에서 플레이어 다이얼로그로 상태를 전달하는 리스너
    public static OnSendToPlayerDF onSendToPlayerDF = null;
    Button close_btn;
    TextView titleView;
    TextView startTimeView;
    TextView endTimeView;
    SeekBar s_bar;
    ImageButton start_btn;
    ImageButton pause_btn;
    ImageButton stop_btn;
    ImageButton player_prev_btn;
    ImageButton player_next_btn;
    public long d = 0;
    public String totalTme;
    public String progressTime;
    ImageView replay_on;
    ImageView replay_off;
    /**
     * The same key is read by ScPlayer's completion listener, so the toggle here decides whether
     * playback restarts at the end.
     */
    public static final String REPLAY = "replay";

    private UnitMake timeFormatter = new UnitMake();

    Dialog dialog;
    /**
     * Milliseconds moved by one press of prev or next.
     */
    int jumpTime = 3000;
    /**
     * Last timer position seen; button presses reset it to 0 so the next tick is always drawn.
     */
    int con_var = 0;

    View rootView;

    public static ScPlayerDF newInstance(){
        ScPlayerDF scP = new ScPlayerDF();
        return scP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog); //No_title 설정
        // Back and outside taps then cannot dismiss on their own; the key listener set in btnInit
        // turns back into stopPlayerDF.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inf, container, savedInstanceState);
        rootView = inf.inflate(R.layout.scplayer_layout, container, false);
        // Must follow the inflate, because btnInit looks up its views in rootView.
        btnInit();
        return rootView;
    }

    /**
     * 서비스에 로딩 취소명령을 날림
     */
    public void setLoadCancel(){
        // Only a load in progress is cancelled; the loader thread then releases the player instead
        // of reporting.
        if(PlayerService.scP.getSoundState().equals(ScPlayer.SOUND_LOADING)) {
            PlayerService.scP.load_state = false;
        }
    }

    /**
     * 재생 컨틀롤바 변경
     * @param var
     */
    public void setSeekBarVar(int var){
        s_bar.setProgress(var);

    }

    /**
     * 재생 컨틀롤바 일정간격 증가용
     * @param var
     */
    public void setSeekBarVarPlaying(int var){
        // Lets the bar move forward only. Example: con_var 5000 and tick 5050 move the bar; a tick
        // of 4000 after a backward seek is not drawn but is stored, so the next tick of 4050 moves
        // it.
        if(con_var < var) {
            s_bar.setProgress(var);
            con_var = var;
        }else{
            con_var = var;
        }


    }

    public void updateTimerView(int var){
        setSeekBarVarPlaying(var);
    }


    public void textUpdate(boolean playing){
        // While playing, the seek bar value is used, which also covers dragging; otherwise the
        // player's real position is used. Integer division gives whole seconds: 65432 ms becomes
        // 65.
        if(playing)
            d = s_bar.getProgress() / 1000;
        else
            d = PlayerService.scP.getmPlayer().getCurrentPosition() / 1000;
        progressTime = timeFormatter.timerMake(d, ScTabMain.INSERT_UNIT, "00", 0);
        startTimeView.setText(progressTime);
    }

    /**
     * Code 2 jumps back and code 1 jumps forward, by jumpTime. Back needs var-1-3000 > 0: var
     * 10000 seeks to 7000, var 3001 gives 0 and is ignored. Forward needs duration > var+3001:
     * with a duration of 60000, var 56998 seeks to 59998 and var 56999 is ignored. seekPause is
     * not called, so the playback state is left as it is.
     */
    private void jumpSound(int code_switch){
        int var = PlayerService.scP.getmPlayer().getCurrentPosition();
        if(code_switch == 2) {
            if (var - 1 - jumpTime > 0) {
                PlayerService.scP.seekTo(var - jumpTime);
            }
        }
        else if(code_switch == 1) {
            if (PlayerService.scP.getDuration() > (var + 1 + jumpTime)) {
                PlayerService.scP.seekTo(var + jumpTime);
            }
        }

    }

    /**
     * 재생시작
     */
    public void startSound(){
        // Only code 0, a real start, switches the buttons to the playing layout.
        int code = PlayerService.scP.start();
        if(code == 0)
        {
            playerCheck(true);
            btnSetEnabled(true);
        }
    }


    public void rePlayOnOff(boolean on){
        if(on){
            replay_on.setVisibility(View.VISIBLE);
            replay_off.setVisibility(View.INVISIBLE);
        }else{
            replay_on.setVisibility(View.INVISIBLE);
            replay_off.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 버튼과 이미지 이벤트 설정
     */
    public void btnInit(){
        close_btn = (Button) rootView.findViewById(R.id.player_close_btn);
        titleView = (TextView) rootView.findViewById(R.id.title_name);
        startTimeView = (TextView) rootView.findViewById(R.id.start_time);
        endTimeView = (TextView) rootView.findViewById(R.id.end_time);
        start_btn = (ImageButton) rootView.findViewById(R.id.player_start_btn);
        pause_btn = (ImageButton) rootView.findViewById(R.id.player_pause_btn);
        stop_btn = (ImageButton) rootView.findViewById(R.id.player_stop_btn);
        s_bar = (SeekBar) rootView.findViewById(R.id.sc_seek);
        player_prev_btn = (ImageButton) rootView.findViewById(R.id.player_prev_btn);
        player_next_btn = (ImageButton) rootView.findViewById(R.id.player_next_btn);
        player_prev_btn.setSoundEffectsEnabled(false);
        player_next_btn.setSoundEffectsEnabled(false);
        replay_on = (ImageView) rootView.findViewById(R.id.replayer_on);
        replay_off = (ImageView) rootView.findViewById(R.id.replayer_off);
        // The initial icon comes from the stored value, defaulting to off.
        SharedPreferences play_shared = getActivity().getSharedPreferences("Sc_Recorder", Activity.MODE_MULTI_PROCESS);
        rePlayOnOff(play_shared.getBoolean(REPLAY,false));

        replay_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Tapping the "on" icon turns replay off; commit writes synchronously, so the
            // read-back on the next line already sees the new value.
            SharedPreferences shared = getActivity().getSharedPreferences("Sc_Recorder", Activity.MODE_MULTI_PROCESS);
                SharedPreferences.Editor ed = shared.edit();
                ed.putBoolean(REPLAY, false);
                ed.commit();
                rePlayOnOff(shared.getBoolean(REPLAY, false));
                mToast.makeToast(getActivity().getApplicationContext(), getText(R.string.replay_end), Toast.LENGTH_SHORT);
            }
        });

        replay_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse of the handler above: tapping the "off" icon turns replay on.
                SharedPreferences shared = getActivity().getSharedPreferences("Sc_Recorder", Activity.MODE_MULTI_PROCESS);
                SharedPreferences.Editor ed = shared.edit();
                ed.putBoolean(REPLAY, true);
                ed.commit();
                rePlayOnOff(shared.getBoolean(REPLAY, false));
                mToast.makeToast(getActivity().getApplicationContext(), getText(R.string.replay_start), Toast.LENGTH_SHORT);
            }
        });

        /**
         * prev_btn 이벤트
         */
        player_prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                con_var = 0;
                jumpSound(2);
            }
        });

        /**
         * next_btn 이벤트
         */
        player_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                con_var = 0;
                jumpSound(1);
            }
        });

        /**
         * close_btn 이벤트
         */
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayerDF();
            }
        });

        // Dragging is two-phase: the touch start pauses through seekPause, and the release seeks
        // to the bar value, after which ScPlayer's seek-complete listener resumes if audio had
        // been playing.
        s_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                PlayerService.scP.seekPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                con_var = 0;
                PlayerService.scP.seekTo(seekBar.getProgress());
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textUpdate(true);
            }
        });


        /**
         * start_btn 이벤트
         */
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                con_var = 0;
                startSound();
            }
        });

        /**
         * stop_btn 이벤트
         */
        stop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                con_var = 0;
                playerStop();
            }
        });

        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PlayerService.scP.pause())
                playerCheck(false);
            }
        });

        /**
         * 서비스에서 onTimerKListener 를 시작하면 불렸을때 에 대한 이벤트
         */
        PlayerService.onTimerKListener = new ScPlayer.OnTimerListener(){
            @Override
            public void onTimer(int time) {
                updateTimerView(time);
            }
        };

        // 백버튼 Key 리스너 설정 및 Back 버튼 동작 재생 종료
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                boolean result = false;
                // Only the back key is consumed; other keys return false and keep their default
                // handling.
                switch (keyCode) {

                    case KeyEvent.KEYCODE_BACK:
                        stopPlayerDF();
                        result = true;
                        break;
                }
                return result;
            }
        };
        getDialog().setOnKeyListener(keyListener);

    }


    /**
     * 정지를 눌렀을 때 동작
     * 현재 플레이어 중지
     */
    public void playerStop(){
        // 정지에 성공 할 경우, ui 변경
        if(PlayerService.scP.stop()) {
            // After a stop the bar returns to 0 and every control, start included, is disabled;
            // code 12 from the rewind's seek completion enables them again.
            setSeekBarVar(0);
            playerCheck(false);
            btnSetEnabled(false);
        }


    }

    /**
     * 서비스에 정지 명령을 보내고 다이얼로그 프레그먼트를 종료 시키는 명령
     */
    public void stopPlayerDF(){
        // Cleared first so callbacks that follow no longer reach this dismissed fragment.
        onSendToPlayerDF = null;
        btnSetEnabled(false);
        Intent start_in = new Intent(getActivity(), PlayerService.class);
        start_in.setAction("stop");
        getActivity().startService(start_in);

        dismiss();

    }


    /////////////////// 버튼 관련

    /**
     * 플레이어 조작컨틀롤 버튼을 재생중인지, 홀드중인지에 따라 변경한다.
     * @param state
     */
    public void playerCheck(boolean state){
        // true gives the playing layout with stop, pause and jump shown and start hidden; false
        // shows only start.
        if(state) {
            stop_btn.setVisibility(View.VISIBLE);
            pause_btn.setVisibility(View.VISIBLE);
            player_prev_btn.setVisibility(View.VISIBLE);
            player_next_btn.setVisibility(View.VISIBLE);
            start_btn.setVisibility(View.INVISIBLE);
        }else {
            stop_btn.setVisibility(View.INVISIBLE);
            pause_btn.setVisibility(View.INVISIBLE);
            player_prev_btn.setVisibility(View.INVISIBLE);
            player_next_btn.setVisibility(View.INVISIBLE);
            start_btn.setVisibility(View.VISIBLE);
        }
    }

    public void btnSetEnabled(boolean state){
        start_btn.setEnabled(state);
        pause_btn.setEnabled(state);
        stop_btn.setEnabled(state);
        player_prev_btn.setEnabled(state);
        player_next_btn.setEnabled(state);
        s_bar.setEnabled(state);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();


        // Tells the list fragment, through its static hook if one is set, to refresh its UI.
        if (ListBlankFragment.onSendToChild != null)
            ListBlankFragment.onSendToChild.onSendToChild(5, "send_ui_update", null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A null player means the service has already ended, so the dialog closes instead of showing
     * stale data.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 서비스가 죽었을 경우 다이니믹 프레그먼트도 종료
        if (PlayerService.scP == null)
            dismiss();
        else {
            onSendToPlayerDF = new OnSendToPlayerDF() {
                @Override
                public void onSendToPlayerDF(int code) {
                    // 1 load done: bar 0; 4 completion: bar to the end; 5 resumed after seek; 6
                    // paused after seek; 7 started; 12 stop rewind done; 13 start failed: close;
                    // 14 replay: bar back to 0. Other codes are ignored.
                    switch (code) {
                        case 1:
                            setSeekBarVar(0); /// start
                            break;
                        case 4:
                            playerCheck(false);
                            btnSetEnabled(true);
                            setSeekBarVar(PlayerService.scP.getDuration());
                            break;
                        case 5:
                            setSeekBarVar(PlayerService.scP.getSoundPosition());
                            btnSetEnabled(true);
                            textUpdate(false);
                            break;
                        case 6:
                            playerCheck(false);
                            btnSetEnabled(true);
                            textUpdate(true);
                            break;
                        case 7:
                            playerCheck(true);
                            break;
                        case 12:
                            btnSetEnabled(true);
                            break;
                        case 13:
                            dismiss();
                            break;
                        case 14:
                            playerCheck(true);
                            btnSetEnabled(true);
                            setSeekBarVar(0);
                            break;
                    }
                }
            };

            d = PlayerService.scP.getDuration() / 1000;

            totalTme = timeFormatter.timerMake(d, ScTabMain.INSERT_UNIT, "00", 0);
            endTimeView.setText(totalTme);
            // The bar's maximum is the duration in milliseconds, so its values can go straight to
            // seekTo.
            s_bar.setMax(PlayerService.scP.getDuration());
            setSeekBarVar(PlayerService.scP.getSoundPosition());
            String file_name = PlayerService.scP.getName();
            // Cuts off the last four characters, the length of ".mp4": "rec01.mp4" becomes
            // "rec01".
            file_name = file_name.substring(0, file_name.length() - ".mp4".length());
            titleView.setText(file_name);
            // The playing layout is shown only when the shared player reports PLAYING.
            if (PlayerService.scP.getSoundState().equals(ScPlayer.SOUND_PLAYING)) {
                playerCheck(true);
            }else {
                playerCheck(false);
            }
            btnSetEnabled(true);
        }
    }

}
