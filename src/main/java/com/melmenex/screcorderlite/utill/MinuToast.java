/*
 * Shows a toast at the bottom centre, raised 10 pixels, for whatever duration the caller passes.
 */
package com.melmenex.screcorderlite.utill;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MinuToast {
	
	public void makeToast(Context context, CharSequence s, int int_value) {
		Toast toast = Toast.makeText(context, s, int_value);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 10);
		toast.show();
	}
}
