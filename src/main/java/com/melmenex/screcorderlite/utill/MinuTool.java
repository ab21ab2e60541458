package com.melmenex.screcorderlite.utill;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class MinuTool {

	/**
	 * Makes `locale` the default and the locale of c's resources. A code such as "zh-TW" is
	 * language "zh" with country "TW".
	 */
	public void setLocale(String locale, Context c) {
		Locale l;
		int dash = locale.indexOf('-');
		if (dash != -1) {
			l = new Locale(locale.substring(0, dash), locale.substring(dash + 1));
		} else {
			l = new Locale(locale);
		}
		Locale.setDefault(l);
		Resources res = c.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(l);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
