package com.melmenex.screcorderlite;

import android.app.DialogFragment;

import com.melmenex.screcorderlite.utill.MinuToast;

public class BasisDialogFragment extends DialogFragment {

	protected MinuToast mToast = new MinuToast();
}
