package com.melmenex.screcorderlite;

/**
 * Message to a child: numeric id, action string and optional payload.
 */
public interface OnSendToChild {
	public void onSendToChild(int id, String arg, Object ob);
}
