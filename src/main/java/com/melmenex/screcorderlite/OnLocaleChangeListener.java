package com.melmenex.screcorderlite;

/**
 * Called with the new locale; MainBlankFragment redraws its text on it.
 */
public interface OnLocaleChangeListener {
	public void onLocaleChangeListener(String locale);
}
