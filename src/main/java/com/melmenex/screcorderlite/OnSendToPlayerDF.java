package com.melmenex.screcorderlite;

/**
 * Delivers one int flag; its meaning is set by the caller.
 */
public interface OnSendToPlayerDF {
	public void onSendToPlayerDF(int flag);
}
