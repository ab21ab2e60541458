/*
 * Receives MediaRecorder info events, which SoRecorder forwards with their what and extra values
 * unchanged.
 */
package com.galvalia.androidlibrary.media;

public interface OnRecorderInfoListener {

	void onRecorderInfoListener(int what, int extra);
}
