/*
 * Reads this app's version from PackageManager, builds market details view intents, and keeps a
 * timestamp in minutes under CHECK_DATA in "Sc_Recorder" preferences. checkData and checkDataFree
 * store that timestamp on their first call and report whether fifteen days or one day of minutes
 * have passed since then. saveData and saveCheckDate reset it to the current minute.
 */
package com.melmenex.screcorderlite.utill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melmenex.screcorderlite.R;

public class VersionUtill {
	public static String CHECK_DATA = "check_data";
	/**
	 * Thresholds are counted in minutes, with 1440 minutes to a day, so NOTI_DATA is 21600
	 * minutes, or fifteen days.
	 */
	public static int NOTI_DATA = 1440 * 15;
	public static int NOTI_DATA_FREE = 1440;
	
	public String[] getMyVersion(Context c){
		String[] v = null;
		try {
			PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			// Index 0 is a display label, 1 the bare version name and 2 the version code as text.
			// If the lookup fails, v stays null.
			v = new String[]{"Version " + pi.versionName, pi.versionName, String.valueOf(pi.versionCode)};
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}
	
	public int getVersionCode(Context c){
		int code = 0;
		try {
			PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			code = pi.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			SharedPreferences mPrefs= c.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
			// When the package lookup fails, the stored "version_update_noti" value is returned
			// instead, defaulting to 0.
			code = mPrefs.getInt("version_update_noti", 0);
		}
		return code;
	}
	
	public boolean checkData(Context c){
		boolean b = false;
		
		// Epoch seconds are cast to int and then divided down to whole minutes, matching what
		// saveData writes.
		int g_time = (int) (System.currentTimeMillis()/1000);
		int now_time = g_time /60;
		SharedPreferences sha = c.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		// A stored 0 means no timestamp yet. The first call stores the current minute, so
		// time_range is 0 and the result stays false until NOTI_DATA minutes pass.
		if(sha.getInt(CHECK_DATA, 0) == 0){
			SharedPreferences.Editor editor = sha.edit();
			editor.putInt(CHECK_DATA, now_time);
			editor.commit();
		}
		int time_range = now_time - sha.getInt(CHECK_DATA, now_time);
		
		if(time_range >= NOTI_DATA){
			b = true;
		}else{
			b = false;
		}
		
		return b;
	}
	
	public boolean checkDataFree(Context c){
		boolean b = false;
		
		int g_time = (int) (System.currentTimeMillis()/1000);
		int now_time = g_time /60;
		SharedPreferences sha = c.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		if(sha.getInt(CHECK_DATA, 0) == 0){
			SharedPreferences.Editor editor = sha.edit();
			editor.putInt(CHECK_DATA, now_time);
			editor.commit();
		}
		int time_range = now_time - sha.getInt(CHECK_DATA, now_time);
		
		if(time_range >= NOTI_DATA_FREE){
			b = true;
		}else{
			b = false;
		}
		
		return b;
	}
	public void saveData(Context c){
		int g_time = (int) (System.currentTimeMillis()/1000);
		int now_time = g_time /60;
		SharedPreferences sha = c.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sha.edit();
		editor.putInt(CHECK_DATA, now_time);
		editor.commit();
	}
	
	public Intent makeIntent(Context c){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=" + c.getPackageName()));
		return i;
	}
	
	public Intent makeIntentBuy(Context c){
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The target id comes from the buy_package string resource, not from this app's own
		// package name.
		i.setData(Uri.parse("market://details?id=" + c.getString(R.string.buy_package)));
		return i;
	}
	
	public boolean checkVersion(Context c, String my_ver){
		String[] now_versions = getMyVersion(c);
		// This compares against the version code at index 2. If the package lookup failed,
		// getMyVersion returned null and this line throws a NullPointerException.
		return (now_versions[2].equals(my_ver)) ? true : false;
	}
	
	public void saveCheckDate(Context c){
		SharedPreferences sha = c.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sha.edit();
		editor.putInt(CHECK_DATA, (int) (System.currentTimeMillis()/1000) /60);
		editor.commit();
	}
	
}
