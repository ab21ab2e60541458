package com.melmenex.screcorderlite;

/**
 * Message to the parent: id, action string and payload; ob may be null.
 */
public interface OnSendToParent {
	public void onSendToParent(int id, String arg, Object ob);
}
