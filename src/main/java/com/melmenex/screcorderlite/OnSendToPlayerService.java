package com.melmenex.screcorderlite;

/**
 * Delivers one int flag; its meaning is set by the caller.
 */
public interface OnSendToPlayerService {
	public void onSendToPlayerService(int flag);
}
