/*
 * Shows a dialog that sets a time limit through a seek bar and four step buttons, storing the
 * value in the "Sc_Recorder" preferences under ScRecorderSetting.SAVE_TIME. Progress on the bar is
 * the stored value minus ScRecorderSetting.MIN_TIME, so every write adds MIN_TIME back and every
 * read subtracts it. onCreateView first sets the shared static ScRecorderSetting.maxOneTime from
 * the "gume" flag, and the bar range, end labels and button limits all depend on it. The label
 * follows each progress change through setSaveTimeView, while the preference is written when a
 * drag ends or a step button is pressed. Pausing notifies the main fragment and closes the dialog.
 */
package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.MainBlankFragment;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.ScTabMain;
import com.melmenex.screcorderlite.utill.VersionUtill;
import com.galvalia.androidlibrary.lettertool.UnitMake;

public class TimerDF extends BasisDialogFragment{
	private TextView save_time_view;
	private SeekBar save_time_seek;
	/**
	 * One formatter instance, used by both getMaxtime overloads.
	 */
	private UnitMake unitMaker = new UnitMake();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle (STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);

	}
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inf, container, savedInstanceState);
		// The same file and mode are reopened in each handler below; reads here only fill the
		// initial state.
		SharedPreferences sha = getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		final View v = inf.inflate(R.layout.timer_layout, container, false);

		getDialog().setTitle(R.string.setting_recording_time);

		ImageButton sen_prev=(ImageButton) v.findViewById(R.id.start_save_time_prev);
		ImageButton sen_next=(ImageButton) v.findViewById(R.id.end_save_time_next);

		ImageButton sen_prev2=(ImageButton) v.findViewById(R.id.start_save_time_prev2);
		ImageButton sen_next2=(ImageButton) v.findViewById(R.id.end_save_time_next2);

		save_time_view=(TextView) v.findViewById(R.id.save_time_view);
		TextView start_save_time=(TextView) v.findViewById(R.id.start_save_time);
		TextView end_save_time=(TextView) v.findViewById(R.id.end_save_time);
		save_time_seek= (SeekBar) v.findViewById(R.id.save_time_seek);

		Button close_btn=(Button) v.findViewById(R.id.close_btn);

		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimerDF.this.dismiss();
			}
		});

		// "gume" defaults to 1, so when the key is missing the 36000 limit applies. Writing the
		// static maxOneTime means other readers of ScRecorderSetting.maxOneTime see the limit set
		// by the latest opening of this dialog.
		if(sha.getInt("gume",1)==1){
			ScRecorderSetting.maxOneTime=36000;
		}else{
			ScRecorderSetting.maxOneTime=4200;
		}

		// Seek bar progress is offset by the 10 second minimum
		save_time_seek.setMax(ScRecorderSetting.maxOneTime-ScRecorderSetting.MIN_TIME);

		// "save_time" holds seconds including the 10 s offset, so subtracting 10 gives the seek
		// position. The default of 18000 s becomes progress 17990. A time above the limit shows as
		// the limit.
		int max_time=Math.min(sha.getInt(ScRecorderSetting.SAVE_TIME,ScRecorderSetting.DEFULT_TIME),ScRecorderSetting.maxOneTime)-ScRecorderSetting.MIN_TIME;
		LinearLayout buy_lin=(LinearLayout) v.findViewById(R.id.buy_layout);
		Button buy_setting_btn=(Button) v.findViewById(R.id.buy_setting_btn);

		// Same flag as above: with value 1 the buy button and its message are taken out of the
		// layout; with any other value the button stays and starts the intent built by
		// VersionUtill.makeIntentBuy.
		if(sha.getInt("gume",1)==1){
			TextView buy_setting_meg=(TextView) v.findViewById(R.id.buy_setting_meg);
			buy_lin.removeView(buy_setting_btn);
			buy_lin.removeView(buy_setting_meg);
		}else{
			buy_setting_btn	.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					VersionUtill m_u =  new VersionUtill();
					startActivity(m_u.makeIntentBuy(getActivity().getApplicationContext()));
				}

			});
		}

		// The end labels show the lowest time, MIN_TIME, and the current limit, both formatted by
		// getMaxtime.
		start_save_time.setText(getMaxtime(ScRecorderSetting.MIN_TIME,1));
		end_save_time.setText(getMaxtime(ScRecorderSetting.maxOneTime,1));
		// Progress is set before the change listener is attached below, so this initial value
		// neither writes a preference nor reaches the label through the listener; the label is set
		// directly on the next lines instead.
		save_time_seek.setProgress(max_time);

		save_time_view.setText(getString(R.string.one_margin_time)+" : "+getMaxtime(max_time+ScRecorderSetting.MIN_TIME,2));
		setSaveTimeView(max_time+ScRecorderSetting.MIN_TIME);

		// The label updates on every change, including those made by setProgress from the step
		// buttons, but the preference is written only when a drag is released, so intermediate
		// values are not committed.
		save_time_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor ed=sha.edit();
				ed.putInt(ScRecorderSetting.SAVE_TIME,seekBar.getProgress()+ScRecorderSetting.MIN_TIME);
				ed.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

				setSaveTimeView(progress+ScRecorderSetting.MIN_TIME);
			}
		});

		// The next pair steps by 60 and by 1, the prev pair by -60 and -1. A step that would pass
		// an end is ignored, not clamped: with the 4200 limit, a bar sitting 30 below its maximum
		// does not move on +60, and only the one-step button reaches the end.
		sen_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int max_time=save_time_seek.getProgress()+60;
				if(max_time<=ScRecorderSetting.maxOneTime-ScRecorderSetting.MIN_TIME){
					save_time_seek.setProgress(max_time);
					// Step buttons write at once with a synchronous commit, unlike the drag, which
					// writes on release.
					SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed=sha.edit();
					ed.putInt(ScRecorderSetting.SAVE_TIME,max_time+ScRecorderSetting.MIN_TIME);
					ed.commit();
				}

			}
		});

		sen_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int max_time=save_time_seek.getProgress()-60;
				// With progress below 60 this button does nothing; the -1 button is needed to
				// reach zero, which stores exactly MIN_TIME.
				if(max_time>=0){
					save_time_seek.setProgress(max_time);
					SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed=sha.edit();
					ed.putInt(ScRecorderSetting.SAVE_TIME,max_time+ScRecorderSetting.MIN_TIME);
					ed.commit();
				}
			}

		});

		sen_next2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int max_time=save_time_seek.getProgress()+1;
				if(max_time<=ScRecorderSetting.maxOneTime-ScRecorderSetting.MIN_TIME){
					save_time_seek.setProgress(max_time);
					SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed=sha.edit();
					ed.putInt(ScRecorderSetting.SAVE_TIME,max_time+ScRecorderSetting.MIN_TIME);
					ed.commit();
				}

			}
		});

		sen_prev2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int max_time=save_time_seek.getProgress()-1;
				if(max_time>=0){
					save_time_seek.setProgress(max_time);
					SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed=sha.edit();
					ed.putInt(ScRecorderSetting.SAVE_TIME,max_time+ScRecorderSetting.MIN_TIME);
					ed.commit();
				}
			}

		});

		return v;
	}
	/**
	 * Builds the label from the one_margin_time string and the formatted time; the time passed in
	 * already includes MIN_TIME.
	 */
	public void setSaveTimeView(int time){
		save_time_view.setText(getString(R.string.one_margin_time)+" : "+getMaxtime(time,2));
	}
	/**
	 * Formats a time value for the labels by passing it to unitMaker.timerMake with
	 * ScTabMain.INSERT_UNIT and "00".
	 */
	public String getMaxtime(int time,int id){
		String meg;
		if(id==1){
			meg= unitMaker.timerMake(time,ScTabMain.INSERT_UNIT,"00",0);
		}else{
			meg= unitMaker.timerMake(time,ScTabMain.INSERT_UNIT,"00",0);
		}
		return meg;
	}
	/**
	 * Overload for long values, formatted the same way.
	 */
	public String getMaxtime(long time,int id){
		String meg;
		if(id==1){
			meg= unitMaker.timerMake(time,ScTabMain.INSERT_UNIT,"00",0);
		}else{
			meg= unitMaker.timerMake(time,ScTabMain.INSERT_UNIT,"00",0);
		}
		return meg;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onPause() {
		// Each pause sends "send_ui_update" with code 2 to MainBlankFragment.onSendToChild and
		// then closes the dialog, so it does not stay open across a pause of its host.
		super.onPause();
		MainBlankFragment.onSendToChild.onSendToChild(2,"send_ui_update",null);
		dismiss();
	}
}
