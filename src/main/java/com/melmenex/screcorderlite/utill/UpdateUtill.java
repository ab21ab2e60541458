/*
 * Returns true when the caller's code is greater than the "version_update_noti" value stored in
 * "Sc_Recorder" preferences. That value defaults to 0, so any positive code counts until one is
 * saved.
 */
package com.melmenex.screcorderlite.utill;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateUtill {
	
	public boolean checkUpdateVersion(Context context, int basis_code){
		boolean check = false;
		
		VersionUtill vu = new VersionUtill();
		
		SharedPreferences mPrefs= context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		int version_update_noti_code = mPrefs.getInt("version_update_noti", 0);
		
		if(version_update_noti_code < basis_code){
			check = true;
		}else{
			check = false;
		}
		
		return check;
	}

}
