package com.galvalia.screcorder.folder;

/**
 * Listener for folder scanning: start, end, progress and error events.
 */

public interface OnCountListener {

	/// The DONE constant is the key value that means scan complete.
	String DONE = "done";
	/// The START constant is the key value that means scan start.
	String START = "start";
	///The ERROR constant is the key value of a scan error.
	String ERROR = "error";

	/**
	 * The callbacks below take int codes, not the string keys above.
	 */
	void onCountDone(int type);
	void onCountListener(int listener, int type);
	void onCountError(int type);
}
