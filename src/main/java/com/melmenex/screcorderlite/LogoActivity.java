package com.melmenex.screcorderlite;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

public class LogoActivity extends ObjectActivity {
	
	private final int LIFE_TIME = 1000;
	private final String VERSION = "ScRecorder Version";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		   
		setContentView(R.layout.activity_logo);
		
		TextView version = (TextView) findViewById(R.id.logo_page_version);
		
		// Index 0 is the display text, for example "Version 1.2".
		version.setText(getVersion(this)[0]);
	
		starHandler();
	}
	
	/**
	 * Returns {"Version " + versionName, versionName, versionCode as text}, or null when the
	 * package lookup throws.
	 */
	public static String[] getVersion(Context mContext)
	{
		String[] version = null;
		
	    try {
	        PackageInfo i = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	        version = new String[] {"Version " + i.versionName, i.versionName, String.valueOf(i.versionCode) };
	    } catch(PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }
	    
	    return version;
	 }
	final Handler mHandler = new Handler();
	
	Runnable mUpdateTimer = new Runnable() {
	    public void run() {
	    	endLogo();
	    }
	};
	
	public void endLogo()
	{
		finish();
	}
	
	public void starHandler(){
		// Closes the splash LIFE_TIME ms (1000) after creation.
		mHandler.postDelayed(mUpdateTimer, LIFE_TIME);
	}
	
	public void endHandler(){
		mHandler.removeCallbacks(mUpdateTimer);
	}
	
	/**
	 * Leaving the splash cancels the pending close and finishes at once, so it never comes back on
	 * return.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		endHandler();
		finish();
	}
}
