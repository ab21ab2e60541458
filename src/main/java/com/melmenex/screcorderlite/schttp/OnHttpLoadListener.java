/*
 * Callback interface that receives a JSON reply, or null on failure.
 */
package com.melmenex.screcorderlite.schttp;

import org.json.JSONObject;

public interface OnHttpLoadListener {
	void onHttpLoadListener(JSONObject json);
}
