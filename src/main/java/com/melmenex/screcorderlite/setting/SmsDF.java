package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;

/**
 * SMS remote: on/off under "sms" and the two words under "sms_start" and "sms_stop". A received
 * message whose text is one of the words starts or stops recording while it is on.
 */
public class SmsDF extends BasisDialogFragment {
	private EditText sms_start, sms_stop;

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
		View v=inf.inflate(R.layout.sms_layout,container,false);

		getDialog().setTitle(R.string.sms_remote);

		sms_start=(EditText) v.findViewById(R.id.sms_start);
		sms_stop=(EditText) v.findViewById(R.id.sms_stop);
		sms_start.setText(sha.getString(ScRecorderSetting.SMS_START, getString(R.string.sms_start)));
		sms_stop.setText(sha.getString(ScRecorderSetting.SMS_STOP, getString(R.string.sms_stop)));

		RadioGroup sms_g=(RadioGroup) v.findViewById(R.id.sms_g);
		// Checked before the listeners are attached, so showing the state writes nothing.
		sms_g.check(sha.getBoolean(ScRecorderSetting.SMS,false) ? R.id.yes_radio : R.id.no_radio);

		sms_g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor ed=sha.edit();
				ed.putBoolean(ScRecorderSetting.SMS, checkedId==R.id.yes_radio);
				ed.commit();
				// The words shown are stored too, so the receiver finds them even if never edited.
				saveWords();
			}
		});

		TextWatcher watcher=new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				saveWords();
			}
		};
		sms_start.addTextChangedListener(watcher);
		sms_stop.addTextChangedListener(watcher);

		Button close_btn=(Button) v.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SmsDF.this.dismiss();
			}
		});

		return v;
	}

	public void saveWords(){
		SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed=sha.edit();
		ed.putString(ScRecorderSetting.SMS_START, sms_start.getText().toString());
		ed.putString(ScRecorderSetting.SMS_STOP, sms_stop.getText().toString());
		ed.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
}
