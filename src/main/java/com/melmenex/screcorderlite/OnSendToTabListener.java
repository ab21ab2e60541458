package com.melmenex.screcorderlite;

/**
 * Delivers one boolean value; its meaning is set by the caller.
 */
public interface OnSendToTabListener {
	public void onSendToTabListener(boolean bool);
}
