package com.melmenex.screcorderlite;

/**
 * Receives formatted elapsed time, such as "00:00:01", and a raw time value.
 */
public interface OnLoadTime {
	public void onLoadTime(String recorderLoadTime, long timer);
}
