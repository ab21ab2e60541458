package com.galvalia.screcorder.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;

/**
 * Asks to confirm the delete of a folder. Yes gives the listener 1, no gives 0; both close.
 */
public class FolderMesDF extends BasisDialogFragment {

	private OnFolderDFListener onFolderDFListener = null;

	private String name;

	public static FolderMesDF newInstance(int id, String name) {
		FolderMesDF frag = new FolderMesDF();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("name", name);
		frag.setArguments(args);
		return frag;
	}

	public void setOnFolderMesDFListener(OnFolderDFListener listener) {
		onFolderDFListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getArguments().getString("name");
		setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.folder_df, container, false);
		getDialog().setTitle(R.string.folder_selected_index1);
		TextView mes = (TextView) v.findViewById(R.id.folder_df_mes);
		mes.setText(getString(R.string.folder_delete_ex) + name + getString(R.string.folder_delete_ex2));
		Button yes_btn = (Button) v.findViewById(R.id.yes_btn);
		Button no_btn = (Button) v.findViewById(R.id.no_btn);
		yes_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send(1);
			}
		});
		no_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send(0);
			}
		});
		return v;
	}

	private void send(int deleteCheck) {
		if (onFolderDFListener != null) {
			onFolderDFListener.onFolderMesDFListener(deleteCheck, name);
		}
		dismiss();
	}
}
