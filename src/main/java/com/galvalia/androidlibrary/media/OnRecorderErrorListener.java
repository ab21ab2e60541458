package com.galvalia.androidlibrary.media;

/**
 * Recording errors pass MediaRecorder's what and extra; start errors pass zero for both.
 */
public interface OnRecorderErrorListener {

	/**
	 * 녹음 에러
	 * @param what 
	 * @param extra
	 * @param state {@link SoRecorder#START_ERROR 시작 에러}{@link SoRecorder#RECORDING_ERROR 녹음 에러}
	 */
	void onRecorderErrorListener(int what, int extra, int state);
}
