package com.melmenex.screcorderlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.galvalia.androidlibrary.lettertool.UnitMake;
import com.galvalia.androidlibrary.media.SoRecorder;

/**
 * Recorder screen. Start, stop and cancel go to ScRecorderService as intents, and the views follow
 * state callbacks that are hooked into ScTabMain's static fields only while this fragment is
 * resumed.
 */
public class MainBlankFragment extends BasisV4Fragent {

	LinearLayout recorder_1;
	LinearLayout recorder_2;
	
    ImageButton stan_recorder;
    ImageButton re_stop;
    ImageButton re_cancel;
    
    TextView timer_txt;
    TextView max_time;
    TextView one_max_time;
    
    /**
     * Set in onResume and reset to null in onPause. Senders must expect null while the fragment is
     * not resumed.
     */
    public static OnSendToChild onSendToChild = null;
	public static OnLocaleChangeListener onLocaleChange = null;
	
    ////////////////////amp
    private float scale = 1f;
    final Handler mHandler2 = new Handler();
    Runnable mUpdateAmp = new Runnable(){
    	@Override
    	public void run() {
    		updateAmp();}
    };
    
    ImageView imageView1 = null;
    ImageView imageView2 = null;
    ImageView imageView3 = null;
    ImageView imageView4 = null;
    ImageView imageView5 = null;
    
    ImageView timer_icon_1 = null;
    ImageView timer_icon_2 = null;
    
    ImageView alarm_icon_1 = null;
    ImageView alarm_icon_2 = null;
    
    private UnitMake um = new UnitMake();
    
    private OnFragmentInteractionListener mListener;

    public static MainBlankFragment newInstance(String param1, String param2) {
        MainBlankFragment fragment = new MainBlankFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MainBlankFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View v = inflater.inflate(R.layout.fragment_main_blank, container, false);
        buttonInit(v);
        return v;
    }
    
    /**
     * Must run before any callback below, since every handler uses these view fields.
     */
    public void buttonInit(View v)
    {
    	recorder_1 = (LinearLayout)v.findViewById(R.id.recorder_1);
    	recorder_2 = (LinearLayout)v.findViewById(R.id.recorder_2);
    	imageView4= (ImageView)v.findViewById(R.id.imageView4);
		
    	imageView3= (ImageView)v.findViewById(R.id.imageView3);
    	imageView1= (ImageView)v.findViewById(R.id.imageView1);
    	imageView2= (ImageView)v.findViewById(R.id.imageView2);
        imageView5= (ImageView)v.findViewById(R.id.imageView5);
    	
        timer_icon_1= (ImageView)v.findViewById(R.id.timer_icon_1);
        timer_icon_2= (ImageView)v.findViewById(R.id.timer_icon_2);
       
        alarm_icon_1= (ImageView)v.findViewById(R.id.alarm_icon_1);
        alarm_icon_2= (ImageView)v.findViewById(R.id.alarm_icon_2);
        
        timer_icon_1.setVisibility(View.VISIBLE);
        alarm_icon_1.setVisibility(View.VISIBLE);
        
        Resources res = getResources();
        
        imageView5.setImageDrawable(res.getDrawable(R.drawable.mic2));
        imageView4.setImageDrawable(res.getDrawable(R.drawable.basis_mic));
		    	
    	imageView2.setImageDrawable(res.getDrawable(R.drawable.mic));
    	imageView3.setImageDrawable(res.getDrawable(R.drawable.front));
     	imageView1.setImageDrawable(res.getDrawable(R.drawable.lite));	
    	
    	stan_recorder = (ImageButton)v.findViewById(R.id.stan_recorder);
    	re_stop = (ImageButton)v.findViewById(R.id.re_stop);
    	re_cancel = (ImageButton)v.findViewById(R.id.re_cancel);
    	
    	max_time = (TextView)v.findViewById(R.id.max_time);
    	one_max_time = (TextView)v.findViewById(R.id.one_max_time);
    	timer_txt = (TextView)v.findViewById(R.id.timer_txt);
    	
    	timer_icon_1.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// ScTabMain.onSendToParent must already be set, or this click throws.
    			ScTabMain.onSendToParent.onSendToParent(5, "send_meg", null);
    		}
    	});
    	
    	alarm_icon_1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ScTabMain.onSendToParent.onSendToParent(4, "send_meg", null);
			}
    	});
    	
    	stan_recorder.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startRecorder();
			}
    	});
    	
    	re_stop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				stopRecorder();
			}
    	});
    	// Only the start button has its click sound turned off.
    	stan_recorder.setSoundEffectsEnabled(false);
    	re_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				cancelRecorder();	
			}
    	});
    }
    
    public void startRecorder()
	{
		// Does nothing while already recording. Buttons stay disabled until the service reports a
		// state or the first timer tick arrives.
		if(!SoRecorder.recorderState.equals("start"))
		{
			btnEnabled(false);
			
			Intent start_in = new Intent(getActivity(), ScRecorderService.class);
			start_in.setAction("com.melmenex.screcorderlite.widget.START_SERVICE");
	    	getActivity().startService(start_in);
		}
	}
	
	public void stopRecorder()
	{
		// Does nothing when already stopped. Buttons are re-enabled by the STOP_SERVICE state
		// callback.
		if(!SoRecorder.recorderState.equals("stop"))
		{
			btnEnabled(false);
			
	    	Intent stop_in = new Intent(getActivity(), ScRecorderService.class);
			stop_in.setAction("com.melmenex.screcorderlite.widget.STOP_SERVICE");
	    	getActivity().startService(stop_in);
		}
	}
	
    /**
     * Does not cancel directly. It asks the parent for alert 1, and a confirmation returns as
     * onSendToChild(1, "send_alert_id"), which calls cancel().
     */
    public void cancelRecorder()
    {
    	ScTabMain.onSendToParent.onSendToParent(1, "send_alert_id", "");
    }
    
	/**
	 * Acts only while recording, so a late confirmation after stop is ignored.
	 */
	public void cancel()
	{
		if(SoRecorder.recorderState.equals("start"))
		{
			btnEnabled(false);
			
	    	Intent cancel_in = new Intent(getActivity(), ScRecorderService.class);
			// This action string matches the "cancel" branch of the state callback below.
			cancel_in.setAction("cancel");
	    	getActivity().startService(cancel_in);
		}
	}
    
    /**
     * The SD line is used only when an SD path is stored and SD_USE is true. Otherwise the figure
     * comes from SoRecorder.getMaxTime().
     */
    public void setMaxTime()
	{
		// MODE_MULTI_PROCESS makes the preferences reload values written from another process.
		SharedPreferences sha = getActivity().getBaseContext().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		if(sha.getString(ScRecorderService.SD_PATH, null) != null && sha.getBoolean(ScRecorderService.SD_USE, false))
			max_time.setText(getString(R.string.sd_title) + "\n" + getText(R.string.margin_time) + " : " +
					um.timerMake(SoRecorder.getSDMaxTime(sha.getString(ScRecorderService.SD_PATH, null)), ScTabMain.INSERT_UNIT,"00",0));
		else
			max_time.setText(getText(R.string.margin_time) + " : " +
					um.timerMake(SoRecorder.getMaxTime(), ScTabMain.INSERT_UNIT,"00",0));
	}
    
	@Override
	public void onResume() {
		super.onResume();
		
		onLocaleChange = new OnLocaleChangeListener(){
			@Override
			public void onLocaleChangeListener(String locale) {
				displayInit();
			}
		};
		
		// Callbacks were null while paused, so missed state changes are never replayed; the screen
		// is redrawn from SoRecorder.recorderState instead.
		displayInit();
		
		onSendToChild = new OnSendToChild(){
			@Override
			public void onSendToChild(int id, String arg, Object ob)
			{
				if(arg.equals("send_alert_id"))
				{
					if(id == 1)
					{
						cancel();
					}
				}else if(arg.equals("send_ui_update"))
				{
					if(id == 1)
					{
						setMaxTime();
					}else if(id == 2)
					{
						SharedPreferences sha = getActivity().getBaseContext().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
						// With no stored "save_time", 18000 is shown.
						one_max_time.setText(getString(R.string.one_margin_time) + " : " + um.timerMake(sha.getInt("save_time", 18000), ScTabMain.INSERT_UNIT,"00",0));
					}
				}
			}
		};
		
		setOnStateMain(new OnStateMain(){
			@Override
			public void onStateMain(String recorderState, Object ob) {
				
				// Hidden first; updateAmp shows it again only when the amplitude reads 32767.
				imageView5.setVisibility(View.INVISIBLE);
				
				if(recorderState.equals("com.melmenex.screcorderlite.widget.START_SERVICE")){
					imageView1.setVisibility(View.VISIBLE);
		    		imageView4.setVisibility(View.INVISIBLE);
					
		    		recorder_1.setVisibility(View.INVISIBLE);
			    	recorder_2.setVisibility(View.VISIBLE);
		    	
			    	timer_icon_1.setVisibility(View.INVISIBLE);
			    	timer_icon_2.setVisibility(View.VISIBLE);
	    	
			    	alarm_icon_1.setVisibility(View.INVISIBLE);
			    	alarm_icon_2.setVisibility(View.VISIBLE);
			    	
					mToast.makeToast(getActivity().getApplicationContext(), getText(R.string.sc_recorder_start_me), Toast.LENGTH_SHORT);
					
					updateAmp();
				}else if(recorderState.equals("com.melmenex.screcorderlite.widget.STOP_SERVICE"))
				{
					// Auto play defaults to true. ob.toString() needs a non-null payload on
					// STOP_SERVICE.
					if(getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS).getBoolean("player_auto", true))
						ScTabMain.onSendToParent.onSendToParent(1, "sc_player", ob.toString());
					
					imageView1.setVisibility(View.INVISIBLE);
					imageView4.setVisibility(View.VISIBLE);
					
					recorder_1.setVisibility(View.VISIBLE);
				    recorder_2.setVisibility(View.INVISIBLE);
					
				    timer_icon_1.setVisibility(View.VISIBLE);
			    	timer_icon_2.setVisibility(View.INVISIBLE);
			    	
			    	alarm_icon_1.setVisibility(View.VISIBLE);
			    	alarm_icon_2.setVisibility(View.INVISIBLE);
			    	
					mToast.makeToast(getActivity().getApplicationContext(), getText(R.string.sc_recorder_done_me), Toast.LENGTH_SHORT);
					
					btnEnabled(true);
				}else if(recorderState.equalsIgnoreCase("cancel")){
					
					imageView1.setVisibility(View.INVISIBLE);
					imageView4.setVisibility(View.VISIBLE);
					
					recorder_1.setVisibility(View.VISIBLE);
				    recorder_2.setVisibility(View.INVISIBLE);
					
					timer_icon_1.setVisibility(View.VISIBLE);
			    	timer_icon_2.setVisibility(View.INVISIBLE);
			    	
			    	alarm_icon_1.setVisibility(View.VISIBLE);
			    	alarm_icon_2.setVisibility(View.INVISIBLE);
			    	
			    	setMaxTime();
			    	
					btnEnabled(true);
				}else if(recorderState.equalsIgnoreCase(ScRecorderService.START_ERROR)){
			        
					imageView1.setVisibility(View.INVISIBLE);
					imageView4.setVisibility(View.VISIBLE);
					
				    recorder_1.setVisibility(View.VISIBLE);
				    recorder_2.setVisibility(View.INVISIBLE);
					
					timer_icon_1.setVisibility(View.VISIBLE);
			    	timer_icon_2.setVisibility(View.INVISIBLE);
			    	
			    	alarm_icon_1.setVisibility(View.VISIBLE);
			    	alarm_icon_2.setVisibility(View.INVISIBLE);
			    	
			    	setMaxTime();
			    	
					btnEnabled(true);
				}else if(recorderState.equalsIgnoreCase(ScRecorderService.RECORDING_ERROR)){
			        
					imageView1.setVisibility(View.INVISIBLE);
					imageView4.setVisibility(View.VISIBLE);
					
				    recorder_1.setVisibility(View.VISIBLE);
				    recorder_2.setVisibility(View.INVISIBLE);
					
					timer_icon_1.setVisibility(View.VISIBLE);
			    	timer_icon_2.setVisibility(View.INVISIBLE);
			    	
			    	alarm_icon_1.setVisibility(View.VISIBLE);
			    	alarm_icon_2.setVisibility(View.INVISIBLE);
			    	
			    	setMaxTime();
			    	
					btnEnabled(true);
				}
			    	// Runs for every state, including unknown ones. The timer text resets, and
			    	// recording then overwrites it from onLoadTime.
			    	timer_txt.setText("00:00:00");
			    	
			    	SharedPreferences sha = getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
			        one_max_time.setText(getString(R.string.one_margin_time) + " : " + um.timerMake(sha.getInt("save_time", 18000), ScTabMain.INSERT_UNIT,"00",0));
			}
			
		});
		
		setOnLoadTime(new OnLoadTime(){
			@Override
			public void onLoadTime(String recorderLoadTime, long timer) {
				timer_txt.setText(recorderLoadTime);
				one_max_time.setText(getString(R.string.one_margin_time) + " : " + um.timerMake(timer, ScTabMain.INSERT_UNIT,"00",0));
				setMaxTime();
				// The first tick re-enables the buttons that startRecorder disabled.
				if(recorderLoadTime.equals("00:00:01"))btnEnabled(true);
			}
		});
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Stops amplitude polling, since updateAmp would otherwise keep rescheduling itself.
    	mHandler2.removeCallbacks(mUpdateAmp);
    	
    	// Clearing these keeps service events from touching views of a paused fragment.
    	ScTabMain.onStateMain = null;
    	ScTabMain.onLoadTime = null;
    	onLocaleChange = null;
    	onSendToChild = null;
    }
    
    public void displayInit()
    {
    	SharedPreferences sha = getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
    	
    	ScRecorderService.setOUTSIDESDBite(sha);
    	
    	setMaxTime();
    	
        one_max_time.setText(getString(R.string.one_margin_time) + " : " + um.timerMake(sha.getInt("save_time", 18000), ScTabMain.INSERT_UNIT,"00",0));
    	
    	imageView5.setVisibility(View.INVISIBLE);
    	
	    // Only "start" and "stop" are drawn here. Any other state leaves the views and the button
	    // enabled state as they are.
	    if(SoRecorder.recorderState.equals("start"))
	    {
			imageView1.setVisibility(View.VISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
				
			recorder_1.setVisibility(View.INVISIBLE);
			recorder_2.setVisibility(View.VISIBLE);
				
			timer_txt.setText(ScRecorderService.stringTime);
			
			timer_icon_1.setVisibility(View.INVISIBLE);
			timer_icon_2.setVisibility(View.VISIBLE);
	    	
			alarm_icon_1.setVisibility(View.INVISIBLE);
			alarm_icon_2.setVisibility(View.VISIBLE);
			
			btnEnabled(true);
				
			updateAmp();
	    }
	    else if(SoRecorder.recorderState.equals("stop"))
	    {
	    	imageView1.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.VISIBLE);
			
		    recorder_1.setVisibility(View.VISIBLE);
		    recorder_2.setVisibility(View.INVISIBLE);
			
		    timer_txt.setText("00:00:00");
		    
		    timer_icon_1.setVisibility(View.VISIBLE);
	    	timer_icon_2.setVisibility(View.INVISIBLE);
	    	
	    	alarm_icon_1.setVisibility(View.VISIBLE);
	    	alarm_icon_2.setVisibility(View.INVISIBLE);
			
		    btnEnabled(true);
	    }
    }
    
    public void btnEnabled(boolean onoff)
    {
    	stan_recorder.setEnabled(onoff);
        re_stop.setEnabled(onoff);
        re_cancel.setEnabled(onoff);
    }
    
    /**
     * Polls every 40 ms (about 25 times a second) while recording and
     * ScRecorderService.mainActivityLife is true. Otherwise it resets the scale to 1 and stops
     * polling.
     */
    private void updateAmp() {
    	
    	if(!SoRecorder.recorderState.equals("start") || !ScRecorderService.mainActivityLife)
    	{
        	scale = 1f;
        	imageView1.setScaleX(scale);
        	imageView1.setScaleY(scale);
        	imageView5.setVisibility(View.INVISIBLE);
        	return;
        }
        double i = SoRecorder.getAmp();
        // 32767 is Short.MAX_VALUE. That exact reading shows imageView5 instead of scaling.
        if(32767f != i){
        	imageView5.setVisibility(View.INVISIBLE);
        	// Scale = amp / 32767 + 1. For example, amp 16383 gives about 1.5, and amp 0 gives 1.
        	scale = (float)((i / 32767f)) + 1f;
        	imageView1.setScaleX(scale);
        	imageView1.setScaleY(scale);
        }else{
        	imageView5.setVisibility(View.VISIBLE);
        }
        
        // Reschedules only while still recording. onPause also removes any pending run.
        if(SoRecorder.recorderState.equals("start") && ScRecorderService.mainActivityLife)
        	mHandler2.postDelayed(mUpdateAmp, 40);
    }
    
    /*
     * custom
     */
    public void onButtonPressed(Uri uri) {
        // When no listener is set, this does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    
    /**
     * Replaces any registered listener, so only one receiver exists at a time.
     */
    public void setOnStateMain(OnStateMain on_state_main)
	{
		ScTabMain.onStateMain = on_state_main;
	}
	
	public void setOnLoadTime(OnLoadTime on_load_time)
	{
		ScTabMain.onLoadTime = on_load_time;
	}
    
    /*
	 * def
	 */
	private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
