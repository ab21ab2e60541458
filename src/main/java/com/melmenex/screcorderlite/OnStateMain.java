package com.melmenex.screcorderlite;

/**
 * State is a service action, "cancel" or an error constant; ob may be null.
 */
public interface OnStateMain {
	public void onStateMain(String recorderState, Object ob);
}
