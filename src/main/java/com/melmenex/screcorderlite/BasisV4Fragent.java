package com.melmenex.screcorderlite;

import android.app.Fragment;

import com.melmenex.screcorderlite.utill.MinuToast;

public class BasisV4Fragent extends Fragment {

	protected MinuToast mToast = new MinuToast();
}
