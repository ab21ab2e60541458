/*
 * Shows a spinner while FolderManager scans the selected folder, the current list path plus "/"
 * plus name. Only id 0 does any work. When the scan reports, the dialog either hands the lists and
 * total to FolderProgressCountDF or shows an error toast for a null result, then closes. The
 * report is handled only while FolderManagerActivity.ACTIVITY_LIFE is true and the dialog still
 * exists.
 */
package com.galvalia.screcorder.folder;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.melmenex.screcorderlite.BasisDialogFragment2;
import com.melmenex.screcorderlite.R;

import java.util.ArrayList;

public class FolderProgressDF extends BasisDialogFragment2 {

	private String name;

	private int id = 0;

	/**
	 * Tag for the count dialog that follows the scan, so an earlier one is dismissed first.
	 */
	public static String PROGRESS_DF_TAG = "progress_df_tag";

	public FolderManager fm = new FolderManager();

	private void FolderProgressDF() {}

	public static FolderProgressDF newInstance(int id, String fname) {
		FolderProgressDF frag = new FolderProgressDF();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("name", fname);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getArguments().getString("name");
		id = getArguments().getInt("id");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new ProgressDialog(getActivity());
		if (id == 0) {
			((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(getString(R.string.folder_dialog_title));
			dialog.setMessage(getString(R.string.sacn_loading));
			((ProgressDialog) dialog).setIndeterminate(true);
			// Total and AL come from the scan; a null AL is treated as a failed read.
			fm.setOnFIleReadCompleteListener(new OnFIleReadCompleteListener() {
						public void onFIleReadCompleteListener(int total, ArrayList<ArrayList<String>> AL) {
							if (FolderManagerActivity.ACTIVITY_LIFE) {
								// A null dialog means this fragment is gone, e.g. recreated.
								if (dialog != null) {
									if (AL != null) {
										showNewFolderDF(id, AL, total);
									} else {
										mToast.makeToast(getActivity().getBaseContext(),
													getString(R.string.folder_dialog_error_meg),
													Toast.LENGTH_SHORT);
									}
									dismiss();
								}
							}

						}
					});
			fm
					.startReadFile(FolderManager.getFolderListPath() + "/" + name);
		}
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Passes this fragment's id rather than the parameter, so the count dialog runs in the same
	 * mode, 0 meaning delete.
	 */
	private void showNewFolderDF(int id, ArrayList<ArrayList<String>> AL, int total) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag(PROGRESS_DF_TAG);
		if (prev != null) {
			ft.remove(prev);
			prev.dismiss();
		}
		ft.addToBackStack(null);
		switch (id) {
			case 0:
				FolderProgressCountDF fpcd = FolderProgressCountDF.newInstance(this.id, AL,
						name, total);
				fpcd.show(getFragmentManager(), PROGRESS_DF_TAG);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A scan that ended while the screen was paused reported nothing: scan again.
		if (fm != null && fm.thread != null && !fm.thread.isAlive()) {
			fm.startReadFile(FolderManager.getFolderListPath() + "/" + name);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// With fm null, onResume cannot start another scan after dismissal.
		fm = null;
		super.onDismiss(dialog);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
