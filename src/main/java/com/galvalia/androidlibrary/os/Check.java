package com.galvalia.androidlibrary.os;

import android.os.Build;

public class Check {
	public void Check() {

	}

	/**
	 * (x) : x 미만 버전 체크
	 * 
	 * @param version
	 * @return
	 */
	public boolean getAndroidVersionCheck(int version) {
		// True when the device API level is below version, so 23 gives true on API 22 and lower.
		return ((Build.VERSION.SDK_INT < (version)) ? true : false);
	}
}
