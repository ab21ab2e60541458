package com.galvalia.screcorder.folder;

import java.util.ArrayList;

/**
 * Call back functions for data loaded from file.
 */

public interface OnFIleReadCompleteListener {
	/**
	 * Callback function that is called when file loading is complete.
	 * @param id Keys that distinguish from other functions.
	 * @param data File save loaded data.
	 */
	void onFIleReadCompleteListener(int id ,ArrayList<ArrayList<String>> data);
}
