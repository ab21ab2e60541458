package com.galvalia.androidlibrary.media;

import java.io.File;

/**
 * 
 * 
 * 녹음 완료 인터페이스
 * 
 *
 */
public interface OnRecorderComplete {
	// commit result
	static final int OK = 1000;
	/**
	 * Passed as what: NO when stopping the recorder threw, OK when it succeeded.
	 */
	static final int NO = 1001;

	/**
	 * 
	 * @param what
	 *            = 명령의 성공여부
	 * @param state
	 *            = 녹음 {@link SoRecorder#STOP 멈춤}{@link SoRecorder#CANLCE 취소}
	 *            = 상황
	 * @param file
	 *            = 녹음된 파일
	 */
	void onRecorderComplete(int what, int state, File file);
}
