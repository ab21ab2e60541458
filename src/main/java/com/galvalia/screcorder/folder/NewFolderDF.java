/*
 * Shows a dialog that creates a folder (id 0) or renames one (id 1) under
 * FolderManager.getFolderListPath(). newInstance puts the mode and current name in the arguments,
 * and onCreate reads them back. onCreateView pre-fills the field, shows a length counter and wires
 * the save button. Validation trims the text, turns whitespace into underscores and rejects blank
 * or one-character names, writing the cleaned name back into the field. On success it tells
 * FolderManagerActivity.onSendToParent and dismisses.
 */
package com.galvalia.screcorder.folder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;
import com.galvalia.androidlibrary.lettertool.RegExp;
import com.galvalia.androidlibrary.os.FileUtill;

import java.io.File;

/**
 * This class is for managing the new folder, folder name change dialog fragment.
 */

public class NewFolderDF extends BasisDialogFragment {

	private EditText folder_title;
	private TextView w_ex,title_info;
	private FileUtill fu = new FileUtill();

	private View rootView;

	/**
	 * Mode switch: 0 creates, 1 renames; any other value sets no title or prefill and makes the
	 * save button do nothing.
	 */
	private int id = 0;

	/**
	 * In rename mode this is the current folder name that checkChangeTextView compares against; in
	 * create mode it is overwritten with the generated default.
	 */
	private String name;
	/**
	 * Shared by the input LengthFilter and the counter text from getInfo.
	 */
	private final int maxLength = 150;

	private void NewFolderDF() {

	}

	public static NewFolderDF newInstance(int id, String name) {
		NewFolderDF frag = new NewFolderDF();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("name", name);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must come from newInstance; getArguments() is null otherwise and these reads
		// throw.
		name = getArguments().getString("name");
		id = getArguments().getInt("id");

		setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.new_folder_layout, container, false);
		w_ex = (TextView)rootView.findViewById(R.id.w_ex);
		folder_title = (EditText)rootView.findViewById(R.id.folder_title);
		Button alert_save_btn = (Button)rootView.findViewById(R.id.alert_save_btn);

		title_info = (TextView)rootView.findViewById(R.id.title_info);

		InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
		folder_title.setFilters(filters);

		if(id == 0) { //New Folder.

			getDialog().setTitle(R.string.new_folder_title);

			// Same normalisation the validators apply, so the default name already passes them.
			String folder_fast = getString(R.string.folder_default_name).trim().replaceAll( "\\p{Space}", "_" );

			// Only the last path component of the path makeDirectoryName returns is used as the
			// suggested name.
			File file = new File(fu.makeDirectoryName(FolderManager.getFolderListPath()+"/"+folder_fast,0));

			name = file.getName();
			folder_title.setText(name);

			alert_save_btn.setText(R.string.new_folder_btn);

		} else if(id == 1) { //Folder name change

			getDialog().setTitle(R.string.folder_selected_index2);

			alert_save_btn.setText(R.string.file_name_change_btn_label);

			folder_title.setText(name);

		}
		// Selecting the prefilled name lets the first keystroke replace it.
		folder_title.selectAll();
		title_info.setText(getInfo(folder_title));
		folder_title.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
									  int before, int count){
				title_info.setText(getInfo(folder_title));
				// Clears a previous validation warning once the user edits; programmatic setText
				// calls also trigger this.
				w_ex.setText("");
			}
		});

		alert_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch(id) {
					case 0:
						//New folder.
						if(checkTextView(folder_title)) {
							// The field now holds the normalised name that checkTextView wrote
							// back, so the directory and the parent notification both use it.
							fu.nowLocationMakeDir(FolderManager.getFolderListPath()+"/"+folder_title.getText().toString());

							parentViewUpdate(id, "list_new_folder", folder_title.getText().toString());
							dismiss();
						}
						break;
					case 1:
						//Folder name change.
						int change_check = checkChangeTextView(folder_title);

						// 1 renames and closes, 3 means the name is unchanged and just closes; 0
						// (blank) and 2 (too short) leave the dialog open with its warning.
						switch(change_check) {
							case 1:

								mToast.makeToast(getActivity().getBaseContext(), getString(R.string.change_folder_name_mes),Toast.LENGTH_LONG);

								fu.changeName(FolderManager.getFolderListPath()+"/"+name,FolderManager.getFolderListPath()+"/"+folder_title.getText().toString());

								FolderManager.getFolderSavePath(getActivity().getBaseContext());

								parentViewUpdate(id, "list_change_folder", folder_title.getText().toString());

								dismiss();
								break;
							case 3:
								mToast.makeToast(getActivity().getBaseContext(), getString(R.string.before_folder_name_mes),Toast.LENGTH_SHORT);
								dismiss();
								break;
						}
						break;
				}
			}
		});

		getDialog().setOnShowListener( new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Runs only once the dialog is showing, so the keyboard can attach to the field.
				imm.showSoftInput(folder_title, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		return rootView;
	}

	public void parentViewUpdate(int id, String location, String fileName) {
		// With no listener registered the update is silently dropped.
		if(FolderManagerActivity.onSendToParent != null) {
			FolderManagerActivity.onSendToParent.onSendToParent(id, location, fileName);
		}
	}

	/**
	 * Returns true only for a cleaned name of at least two characters; trim then replaceAll turns
	 * " a b " into "a_b".
	 */
	public boolean checkTextView(EditText edit) {

		boolean check = false;

		RegExp re = new RegExp();

		String str = edit.getText().toString();
		str = re.stringPeplace(str);

		str = str.trim().replaceAll( "\\p{Space}", "_");

		if(re.blank(str)) {
			// setText fires the watcher, which clears w_ex, so the warning must be set after it.
			edit.setText("");
			w_ex.setText(getString(R.string.blank_folder_mes));

			mToast.makeToast(getActivity().getBaseContext(), getString(R.string.blank_folder_mes),Toast.LENGTH_LONG);

		} else if(str.length() < 2) { //Folder name least two characters.
			// The text is left as typed and the cursor moves to its end so the user can keep
			// typing.
			edit.setSelection(edit.length());
			w_ex.setText(R.string.c_folder_mes);

			mToast.makeToast(getActivity().getBaseContext(), getString(R.string.c_folder_mes),Toast.LENGTH_LONG);
		} else {
			//Setting only folder name.
			edit.setText(str);
			check = true;
		}
		return check;
	}

	public int checkChangeTextView(EditText edit) {

		int result = 0;

		RegExp re = new RegExp();

		String str = edit.getText().toString();
		str = re.stringPeplace(str);

		str = str.trim().replaceAll( "\\p{Space}", "_");

		// Checked before the blank and length rules, so an unchanged name returns 3 even if it
		// would fail them.
		if(str.equals(name)) { //Folder name not changed.
			result = 3;
		} else {
			if(re.blank(str)) { //Blank folder name
				edit.setText("");
				w_ex.setText(getString(R.string.blank_folder_mes));

				mToast.makeToast(getActivity().getBaseContext(), getString(R.string.blank_folder_mes),Toast.LENGTH_LONG);
				result = 0;
			} else if(str.length() < 2) { //Folder name least two characters.
				edit.setSelection(edit.length());
				w_ex.setText(R.string.c_folder_mes);

				mToast.makeToast(getActivity().getBaseContext(), getString(R.string.c_folder_mes),Toast.LENGTH_LONG);
				result = 2;
			} else { //Folder name changed.
				// The name written back and later used for the rename is the last component of
				// makeDirectoryName's result, not necessarily the typed text.
				File file = new File(fu.makeDirectoryName(FolderManager.getFolderListPath()+"/"+str,0));
				str = file.getName();
				//Setting only folder name.
				edit.setText(str);
				result = 1;
			}
		}

		return result;
	}

	private String getInfo(EditText ed) {
		// For example, 12 characters gives "12/150".
		return String.valueOf(ed.length()) + "/" + String.valueOf(maxLength);
	}

	@Override
	public void onDismiss(DialogInterface dialob) {
		super.onDismiss(dialob);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing on pause keeps the dialog from staying attached when the activity leaves the
		// foreground.
		dismiss();
	}
}
