/*
 * Shows a dialog whose on and off buttons report the choice to ScRecorderSetting.onSendToParent as
 * request codes, leaving any follow-up to that parent; the close button and any pause dismiss it.
 */
package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;

public class UseImageDF extends BasisDialogFragment{

	/**
	 * These codes also act as markers in WidgetSeleteDF: a stored widget icon key equal to
	 * ON_REQUEST_CODE or OFF_REQUEST_CODE is not treated there as a list position, so both must
	 * stay outside the range of list positions.
	 */
	public static final int ON_REQUEST_CODE=1000;
	public static final int OFF_REQUEST_CODE=1001;

	public static final String IMAGE_ON_URI="image_on_uri";
	public static final String IMAGE_OFF_URI="image_off_uri";

	/**
	 * Creates the dialog with no arguments; no state is passed in.
	 */
	static UseImageDF newInstance(){
		UseImageDF iv= new UseImageDF();

		return iv;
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
		getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		View v=inf.inflate(R.layout.use_image_layout,container,false);
		
		getDialog().setTitle(R.string.use_image_button_title);

		Button on_btn=(Button) v.findViewById(R.id.on_btn);
		Button off_btn=(Button) v.findViewById(R.id.off_btn);
		off_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends OFF_REQUEST_CODE with both payloads null; the dialog stays open after
				// sending.
				ScRecorderSetting.onSendToParent
						.onSendToParent(OFF_REQUEST_CODE,null,null);

			}
		});
		
		on_btn	.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ScRecorderSetting.onSendToParent
						.onSendToParent(ON_REQUEST_CODE,null,null);
			}
		});

		Button alert_close_btn=(Button) v.findViewById(R.id.alert_close_btn);

		alert_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UseImageDF.this.dismiss();
			}
		});

		return v;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onPause() {
		// Closing on pause means the dialog is not shown again when its host resumes.
		super.onPause();
		dismiss();
	}
	
	
	
}
