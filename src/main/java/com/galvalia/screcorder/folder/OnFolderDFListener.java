package com.galvalia.screcorder.folder;

/**
 * This class is for dialog fragment result event reception.
 */

public interface OnFolderDFListener {
	/**
	 * Receives a dialog fragment's result code and its message text.
	 */
	void onFolderMesDFListener(int deleteCheck, String msg);
}
