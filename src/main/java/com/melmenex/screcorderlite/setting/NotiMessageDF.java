package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;

/**
 * Title and text of the recording notification, kept under noti_title and noti_text. Until
 * something is saved, ScRecorderService shows noti_top_title and now_recoding.
 */
public class NotiMessageDF extends BasisDialogFragment {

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
		View v=inf.inflate(R.layout.noti_message_layout,container,false);

		getDialog().setTitle(R.string.noti_setting_ex);

		final EditText alert_title=(EditText) v.findViewById(R.id.alert_title);
		final EditText alert_contents=(EditText) v.findViewById(R.id.alert_contents);
		alert_title.setText(sha.getString("noti_title", getString(R.string.noti_top_title)));
		alert_contents.setText(sha.getString("noti_text", getString(R.string.now_recoding)));

		Button alert_save_btn=(Button) v.findViewById(R.id.alert_save_btn);
		alert_save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor ed=sha.edit();
				ed.putString("noti_title", alert_title.getText().toString());
				ed.putString("noti_text", alert_contents.getText().toString());
				ed.commit();
				mToast.makeToast(getActivity().getApplicationContext(), getText(R.string.save_mes), Toast.LENGTH_SHORT);
				NotiMessageDF.this.dismiss();
			}
		});

		Button alert_close_btn=(Button) v.findViewById(R.id.alert_close_btn);
		alert_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotiMessageDF.this.dismiss();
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
