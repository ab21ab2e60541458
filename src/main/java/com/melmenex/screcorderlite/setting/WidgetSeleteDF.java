/*
 * Shows two single-choice icon lists, one for the widget's off state and one for its on state,
 * each built from a pair of index-aligned name arrays. The position chosen in each list is stored
 * as an int under "widget_icon_key_off" or "widget_icon_key_on" in the "Sc_Recorder" preferences.
 * onCreateView restores the check mark and label from those keys, and setIcon writes a new
 * position, updates the label and broadcasts ICON_UPDATE. Pausing closes the dialog and sends code
 * 0 to ScRecorderSetting.onSendToParent.
 */
package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

public class WidgetSeleteDF extends BasisDialogFragment {

	private WidgetIconAdapter listOffAdapter;
	private WidgetIconAdapter listOnAdapter;
	/**
	 * The root view is kept so setIcon can find the two label views after onCreateView has
	 * returned.
	 */
	private View v;

	/**
	 * Drawable names for the off list. The stored key is a position in this array, so reordering
	 * or inserting entries changes which icon an already saved value selects.
	 */
	public static final String[] ICONS={
		"recorder_widget_icon2_0",
		"trans",
		"recorder_widget_icon2_1",
		"recorder_widget_icon2_2",
		"scarecrow",
		"scarecrow_re",
		"heart",
		"heart_re",
		"bird",
		"bird_re",
		"gallery",
		"gallery2",
		"gallery3",
		"camera",
		"camera2",
		"camera3",
		"folder_h",
		"folder_v",
		"folder_h_2",
		"folder_v_2",
		"widget_email_1",
		"widget_email_2",
		"widget_player_1",
		"widget_setting_1",
		"recorder_widget_vaccine",
		"recorder_widget_vaccine2",
		"recorder_widget_vaccine3",
		"memo_1",
		"memo_2",
		"memo_3"
	};


	/**
	 * String names that title the off list rows and its label, aligned by position with ICONS.
	 * Each of the four arrays holds 30 entries; getItems reads name[i] for every icon index, so a
	 * shorter name array would throw.
	 */
	public static final String[] NAMES={
		"icon_setting_01",
		"on_t",
		"icon_setting_1",
		"icon_setting_2",
		"icon_setting_4",
		"icon_setting_5",
		"icon_setting_6",
		"icon_setting_7",
		"icon_setting_8",
		"icon_setting_9",
		"icon_setting_10",
		"icon_setting_11",
		"icon_setting_12",
		"icon_setting_13",
		"icon_setting_14",
		"icon_setting_15",
		"icon_setting_16",
		"icon_setting_17",
		"icon_setting_18",
		"icon_setting_19",
		"icon_setting_20",
		"icon_setting_21",
		"icon_setting_22",
		"icon_setting_23",
		"top_icon_setting_21",
		"top_icon_setting_22",
		"top_icon_setting_23",
		"top_icon_setting_25",
		"top_icon_setting_26",
		"top_icon_setting_27"
	};
	/**
	 * On-state counterparts of ICONS and NAMES; they differ from the off arrays only in the first
	 * and third icons and in the first name.
	 */
	public static final String[] ICONS_2={
		"recorder_widget_icon1_0",
		"trans",
		"recorder_widget_icon1_1",
		"recorder_widget_icon2_2",
		"scarecrow",
		"scarecrow_re",
		"heart",
		"heart_re",
		"bird",
		"bird_re",
		"gallery",
		"gallery2",
		"gallery3",
		"camera",
		"camera2",
		"camera3",
		"folder_h",
		"folder_v",
		"folder_h_2",
		"folder_v_2",
		"widget_email_1",
		"widget_email_2",
		"widget_player_1",
		"widget_setting_1",
		"recorder_widget_vaccine",
		"recorder_widget_vaccine2",
		"recorder_widget_vaccine3",
		"memo_1",
		"memo_2",
		"memo_3"

	};

	public static final String[] NAMES_2={
		"icon_setting_0",
		"on_t",
		"icon_setting_1",
		"icon_setting_2",
		"icon_setting_4",
		"icon_setting_5",
		"icon_setting_6",
		"icon_setting_7",
		"icon_setting_8",
		"icon_setting_9",
		"icon_setting_10",
		"icon_setting_11",
		"icon_setting_12",
		"icon_setting_13",
		"icon_setting_14",
		"icon_setting_15",
		"icon_setting_16",
		"icon_setting_17",
		"icon_setting_18",
		"icon_setting_19",
		"icon_setting_20",
		"icon_setting_21",
		"icon_setting_22",
		"icon_setting_23",
		"top_icon_setting_21",
		"top_icon_setting_22",
		"top_icon_setting_23",
		"top_icon_setting_25",
		"top_icon_setting_26",
		"top_icon_setting_27"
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

		v=inf.inflate(R.layout.widget_selete_layout,container,false);

		ListView listOff=(ListView) v.findViewById(R.id.widget_list_off);
		ListView listOn=(ListView) v.findViewById(R.id.widget_list_on);

		TextView off_selete_name_txt=(TextView) v.findViewById(R.id.off_selete_name_txt);
		TextView on_selete_name_txt=(TextView) v.findViewById(R.id.on_selete_name_txt);

		// Single choice means setItemChecked leaves exactly one row checked, which the adapter
		// reads to draw the selected background.
		listOff.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listOn.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listOff.setSelector(R.drawable.list_selector);
		listOn.setSelector(R.drawable.list_selector);
		Button widget_aidlog_close_btn=(Button) v.findViewById(R.id.widget_aidlog_close_btn);

		// Both adapters use mode 1, so every icon, including those at positions 2 to 19, comes
		// from the app's own drawables.
		listOffAdapter = new WidgetIconAdapter(getActivity().getApplicationContext(),getItems(ICONS,NAMES),1);

		listOff.setAdapter(listOffAdapter);

		listOnAdapter = new WidgetIconAdapter(getActivity().getApplicationContext(),getItems(ICONS_2,NAMES_2),1);

		listOn.setAdapter(listOnAdapter);
		SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		// With no saved key, the default 0 checks the first row. A value equal to OFF_REQUEST_CODE
		// skips the restore, leaving no row checked and the label unchanged. Any other value
		// indexes NAMES directly and must lie in 0 to 29: a saved 3, for example, checks row 3 and
		// shows the "icon_setting_2" string.
		if(sha.getInt("widget_icon_key_off",0)!=UseImageDF.OFF_REQUEST_CODE){

			ObjectTool ot=new ObjectTool(getActivity().getApplicationContext());

			// setSelection scrolls the list so the saved row is in view.
			listOff.setSelection(sha.getInt("widget_icon_key_off",0));
			listOff.setItemChecked(sha.getInt("widget_icon_key_off",0),true);
			off_selete_name_txt.setText(ot.getIdentifier(NAMES[sha.getInt("widget_icon_key_off",0)], "string"));

		}
		// Same restore for the on list, with ON_REQUEST_CODE as the value that skips it.
		if(sha.getInt("widget_icon_key_on",0)!=UseImageDF.ON_REQUEST_CODE){

			ObjectTool ot=new ObjectTool(getActivity().getApplicationContext());

			listOn.setSelection(sha.getInt("widget_icon_key_on",0));
			listOn.setItemChecked(sha.getInt("widget_icon_key_on",0),true);
			on_selete_name_txt.setText(ot.getIdentifier(NAMES_2[sha.getInt("widget_icon_key_on",0)], "string"));
		}

        Log.i("count",String.valueOf(listOff.getCheckedItemCount()));
        getDialog().setTitle(R.string.setting_widget_icon_title);

        listOff.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				// In single-choice mode ListView has already checked the clicked row;
				// notifyDataSetChanged makes the adapter rebind so the backgrounds follow the new
				// check.
				setIcon(position,1);

				listOffAdapter.notifyDataSetChanged();
			}
        });

        listOn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				setIcon(position,2);
				listOnAdapter.notifyDataSetChanged();
			}
        });

        widget_aidlog_close_btn.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		WidgetSeleteDF.this.dismiss();
        	}
        });

		return v;
	}

	/**
	 * Pairs icon[i] with name[i] into ItemClass entries. Adding at index i to a list holding i
	 * items appends, so list order equals array order.
	 */
	private ArrayList<ItemClass> getItems (String[] icon, String[] name){
		ArrayList<ItemClass> items = new ArrayList<ItemClass>();
		for(int i=0;i<icon.length;i++){
			ItemClass i_c = new ItemClass(icon[i],name[i]);
			items.add(i,i_c);
		}
		return items;
	}

	/**
	 * icon is a list position. id 1 updates the off key and label, and any other id the on key and
	 * label. The labels are found through an id looked up by name on the saved root view.
	 */
	public void setIcon(int icon,int id){

		ObjectTool ot=new ObjectTool(getActivity().getApplicationContext());

		SharedPreferences sha=getActivity().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor pm=sha.edit();

		if(id==1){

			TextView off_selete_name_txt=(TextView) v.findViewById(ot.getIdentifier("off_selete_name_txt", "id"));

			pm.putInt("widget_icon_key_off", icon);
			off_selete_name_txt.setText(ot.getIdentifier(NAMES[icon], "string"));

		}else{
			TextView on_selete_name_txt=(TextView) v.findViewById(ot.getIdentifier("on_selete_name_txt", "id"));

			pm.putInt("widget_icon_key_on", icon);
			on_selete_name_txt.setText(ot.getIdentifier(NAMES_2[icon], "string"));

		}

		// commit writes synchronously, so the new value is in the preference file before the
		// broadcast goes out.
		pm.commit();
		// Tell the widget to redraw with the new icon
		getActivity().sendBroadcast(new Intent("com.melmenex.screcorderlite.widget.ICON_UPDATE"));

	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onPause() {
		// The dialog closes on each pause, then code 0 with null payloads goes to the parent.
		super.onPause();
		dismiss();
		ScRecorderSetting.onSendToParent
		.onSendToParent(0,null,null);
	}
}
