package com.galvalia.screcorder.folder;

/**
 * This class is for status change confirmation to SD card.
 */

public interface OnSDStateListeenr {
	/**
	 * Called with the SD card state given as a string.
	 */
	void onSDStateListeenr(String type);
}
