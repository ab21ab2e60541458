/*
 * Shows a horizontal progress dialog while FolderManager deletes the file lists found by the
 * folder scan. The lists go through the static AL, because the argument Bundle holds only id, name
 * and total. With id 0, building the dialog starts fm.startDeleteFileAndFolder. Its listener
 * updates progress and, once done, shows the count, asks the activity to refresh through
 * onSendToParent(1, "", null) and closes. Callbacks act only while
 * FolderManagerActivity.ACTIVITY_LIFE is true and the dialog exists.
 */
package com.galvalia.screcorder.folder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.melmenex.screcorderlite.BasisDialogFragment2;
import com.melmenex.screcorderlite.R;

import java.util.ArrayList;

public class FolderProgressCountDF extends BasisDialogFragment2 {

	private String name;

	private int id = 0, total = 0;

	/**
	 * Holds the lists from newInstance until the deletion reads them in onCreateDialog.
	 */
	private static ArrayList<ArrayList<String>> AL = null;

	public FolderManager fm = new FolderManager();

	private void FolderProgressCountDF() {}

	public static FolderProgressCountDF newInstance(int id, ArrayList<ArrayList<String>> al, String fname, int total) {
		FolderProgressCountDF frag = new FolderProgressCountDF();
		Bundle args = new Bundle();
		args.putInt("id", id);
		if (AL != null && AL.size() != 0) {
			AL.clear();
		}
		AL = al;
		args.putString("name", fname);
		args.putInt("total", total);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getArguments().getString("name");
		id = getArguments().getInt("id");
		total = getArguments().getInt("total");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new ProgressDialog(getActivity());
		if (id == 0) {
			((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle(getString(R.string.file_deleteding_title));
			dialog.setMessage(null);
			((ProgressDialog) dialog).setIndeterminate(false);
			((ProgressDialog) dialog).setMax(total);
			// Deletion starts while the dialog is being built. The maximum is the total found by
			// the scan. A dialog restored after a recreation starts no second run over the same
			// list; onResume closes it.
			if (savedInstanceState == null) {
				deleteFile(AL, total);
			}
		}
		dialog.setCancelable(false);
		return dialog;
	}

	private void deleteFile(ArrayList<ArrayList<String>> al, int total) {
		((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(getString(R.string.file_deleteding_title));
		dialog.setMessage(null);
		((ProgressDialog) dialog).setMax(total);
		// Progress is set to allCount, the running total; the maximum is the scan total, so 40 of
		// 40 shows full.
		fm.setOnCountListener(new OnCountListener() {
					public void onCountListener(int allCount, int nowCount) {
						if (FolderManagerActivity.ACTIVITY_LIFE && dialog != null) {
							((ProgressDialog) dialog).setProgress(allCount);
						}
					}

					public void onCountDone(int allCount) {
						if (FolderManagerActivity.ACTIVITY_LIFE && dialog != null) {
							((ProgressDialog) dialog).setProgress(allCount);
							mToast.makeToast(getActivity().getBaseContext(),
									allCount +
											getString(R.string.sc_recorderlist_files_delete_done_me),
									Toast.LENGTH_SHORT);
							if (FolderManagerActivity.onSendToParent != null) {
								// An empty mode string equals LIST_NONE, so the activity reloads
								// the current folder with that mode.
								FolderManagerActivity.onSendToParent.onSendToParent(
										1, "", null);
							}
							dismiss();
						}
					}

					public void onCountError(int id) {
						if (FolderManagerActivity.ACTIVITY_LIFE && dialog != null) {
							mToast.makeToast(getActivity().getBaseContext(),
									getString(R.string.commen_error_mes), Toast.LENGTH_SHORT);
							dismiss();
						}
					}
				});
		// The context comes from the activity, so this needs the fragment attached.
		fm.startDeleteFileAndFolder(al, getActivity().getBaseContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		// A run that ended while the screen was paused, or none in a restored dialog, reports
		// nothing: show the folder as it is now and close.
		if (fm != null && (fm.count_thread == null || !fm.count_thread.isAlive())) {
			if (FolderManagerActivity.onSendToParent != null) {
				FolderManagerActivity.onSendToParent.onSendToParent(1, "", null);
			}
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// With fm null, onResume skips its check after the dialog is gone.
		fm = null;
		super.onDismiss(dialog);
	}

	@Override
	public void dismiss() {
		// Releases the static list only when it is already empty.
		if (AL != null && AL.size() == 0) {
			AL.clear();
			AL = null;
		}
		super.dismiss();
		
	}
}
