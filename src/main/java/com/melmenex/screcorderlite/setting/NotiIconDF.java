package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;
import com.galvalia.androidlibrary.ObjectTool;

import java.util.ArrayList;

/**
 * Icon of the recording notification. The clicked position is stored under
 * notification_icon_key, and ScRecorderService looks ICONS[position] up by name.
 */
public class NotiIconDF extends BasisDialogFragment {

	private WidgetIconAdapter listAdapter;
	private View v;

	/**
	 * Row i is labelled top_icon_setting_i. WidgetIconAdapter (id 2) finds positions 2-19 in the
	 * "android" package, so those are public framework drawables; the rest are the app's own.
	 * The stored key is a position, so entries must not be reordered.
	 */
	public static final String[] ICONS={
		"service_icon_0",
		"service_icon_9",
		"ic_btn_speak_now",
		"stat_sys_speakerphone",
		"presence_audio_online",
		"presence_audio_busy",
		"presence_audio_away",
		"stat_notify_voicemail",
		"stat_sys_phone_call",
		"stat_notify_call_mute",
		"stat_notify_chat",
		"stat_notify_more",
		"stat_sys_warning",
		"stat_notify_error",
		"stat_sys_download",
		"stat_sys_upload",
		"ic_lock_idle_alarm",
		"ic_media_play",
		"ic_dialog_info",
		"star_on",
		"noti_icon_talk",
		"noti_icon_vaccine",
		"noti_icon_vaccine2",
		"noti_icon_vaccine3",
		"noti_icon_vaccine4",
		"memo_1",
		"memo_2",
		"memo_3"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle (STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inf, container, savedInstanceState);

		v=inf.inflate(R.layout.no_selete_layout,container,false);
		getDialog().setTitle(R.string.noti_icon_ex);

		ListView listNo=(ListView) v.findViewById(R.id.no_list);
		listNo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listNo.setSelector(R.drawable.list_selector);

		ArrayList<ItemClass> items = new ArrayList<ItemClass>();
		for(int i=0;i<ICONS.length;i++){
			items.add(new ItemClass(ICONS[i],"top_icon_setting_"+i));
		}
		listAdapter = new WidgetIconAdapter(getActivity().getApplicationContext(),items,2);
		listNo.setAdapter(listAdapter);

		SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		int icon=sha.getInt(ScRecorderSetting.NOTIFICATION_ICON_KEY,0);
		listNo.setSelection(icon);
		listNo.setItemChecked(icon,true);
		setText(icon);

		listNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor pm=sha.edit();
				pm.putInt(ScRecorderSetting.NOTIFICATION_ICON_KEY, position);
				pm.commit();
				setText(position);
				// Rebinds the rows so the checked background moves to the clicked item.
				listAdapter.notifyDataSetChanged();
			}
		});

		Button widget_aidlog_close_btn=(Button) v.findViewById(R.id.widget_aidlog_close_btn);
		widget_aidlog_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotiIconDF.this.dismiss();
			}
		});

		return v;
	}

	public void setText(int icon){
		ObjectTool ot=new ObjectTool(getActivity().getApplicationContext());
		TextView no_selete_name_txt=(TextView) v.findViewById(R.id.no_selete_name_txt);
		no_selete_name_txt.setText(ot.getIdentifier("top_icon_setting_"+icon, "string"));
	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
}
