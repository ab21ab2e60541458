package com.melmenex.screcorderlite;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;

import com.melmenex.screcorderlite.utill.MinuToast;

/**
 * Base of the progress dialogs. Subclasses build `dialog` in onCreateDialog; it is null again once
 * the dialog is dismissed, so late callbacks can tell it is gone.
 */
public class BasisDialogFragment2 extends DialogFragment {

	protected MinuToast mToast = new MinuToast();

	protected AlertDialog dialog;

	@Override
	public void onDismiss(DialogInterface d) {
		super.onDismiss(d);
		dialog = null;
	}
}
