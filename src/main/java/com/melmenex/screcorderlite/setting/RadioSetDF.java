package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;

/**
 * One yes/no setting, picked by the id ScRecorderSetting passes: 4 elapsed time in the
 * notification (noti_time), 5 logo at start (logo), 6 quality (2 stereo, 1 mono) and 10 player
 * after a recording (player_auto). All of them default to yes / stereo.
 */
public class RadioSetDF extends BasisDialogFragment {

	public static RadioSetDF newInstance(int id){
		RadioSetDF df=new RadioSetDF();
		Bundle args=new Bundle();
		args.putInt(ScRecorderSetting.RADIO_ID, id);
		df.setArguments(args);
		return df;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle (STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inf, container, savedInstanceState);
		SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		View v;
		RadioGroup group;
		// Each group is checked before its listener is attached, so showing the state writes nothing.
		switch(getArguments().getInt(ScRecorderSetting.RADIO_ID)){
		case 4:
			v=inf.inflate(R.layout.radio_time_layout,container,false);
			getDialog().setTitle(R.string.setting_time_logo);
			group=(RadioGroup) v.findViewById(R.id.time_radiogroup);
			group.check(sha.getBoolean("noti_time",true) ? R.id.time_yes : R.id.time_no);
			break;
		case 5:
			v=inf.inflate(R.layout.radio_logo_layout,container,false);
			getDialog().setTitle(R.string.setting_logo);
			group=(RadioGroup) v.findViewById(R.id.logo_radiogroup);
			group.check(sha.getBoolean(ScRecorderSetting.LOGO,true) ? R.id.logo_yes : R.id.logo_no);
			break;
		case 6:
			v=inf.inflate(R.layout.radio_quality_layout,container,false);
			getDialog().setTitle(R.string.recorder_quality);
			group=(RadioGroup) v.findViewById(R.id.quality_radiogroup);
			group.check(sha.getInt(ScRecorderSetting.QUALITY,2)==1 ? R.id.among_radio : R.id.hi_radio);
			break;
		default:
			v=inf.inflate(R.layout.player_auto_layout,container,false);
			getDialog().setTitle(R.string.player_auto);
			group=(RadioGroup) v.findViewById(R.id.player_auto_g);
			group.check(sha.getBoolean(ScRecorderSetting.PLAYER_AUTO,true) ? R.id.player_auto_yes : R.id.player_auto_no);
			break;
		}

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor ed=sha.edit();
				switch(checkedId){
				case R.id.time_yes:
					ed.putBoolean("noti_time", true);
					break;
				case R.id.time_no:
					ed.putBoolean("noti_time", false);
					break;
				case R.id.logo_yes:
					ed.putBoolean(ScRecorderSetting.LOGO, true);
					break;
				case R.id.logo_no:
					ed.putBoolean(ScRecorderSetting.LOGO, false);
					break;
				case R.id.hi_radio:
					ed.putInt(ScRecorderSetting.QUALITY, 2);
					break;
				case R.id.among_radio:
					ed.putInt(ScRecorderSetting.QUALITY, 1);
					break;
				case R.id.player_auto_yes:
					ed.putBoolean(ScRecorderSetting.PLAYER_AUTO, true);
					break;
				case R.id.player_auto_no:
					ed.putBoolean(ScRecorderSetting.PLAYER_AUTO, false);
					break;
				}
				ed.commit();
			}
		});

		Button alert_close_btn=(Button) v.findViewById(R.id.alert_close_btn);
		alert_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioSetDF.this.dismiss();
			}
		});

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
}
