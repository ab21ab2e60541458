package com.melmenex.screcorderlite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melmenex.screcorderlite.setting.LocaleDF;
import com.melmenex.screcorderlite.utill.MinuToast;
import com.melmenex.screcorderlite.utill.MinuTool;

import java.io.File;

/**
 * Base of every activity of the app. It applies the language picked in LocaleDF (pref "locale",
 * an index into LocaleDF.LOCALE) on creation, so the choice lasts after a restart.
 */
public class ObjectActivity extends Activity {

	protected MinuToast mToast = new MinuToast();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sha = getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		int index = sha.getInt("locale", -1);
		// -1: no language picked yet, the device language stays.
		if (index >= 0 && index < LocaleDF.LOCALE.length) {
			new MinuTool().setLocale(LocaleDF.LOCALE[index], this);
		}
	}

	/**
	 * Deletes everything inside dir; null means the app's cache folder, which itself stays.
	 */
	public void clearApplicationCache(File dir) {
		if (dir == null) {
			dir = getCacheDir();
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				clearApplicationCache(child);
			}
			child.delete();
		}
	}
}
