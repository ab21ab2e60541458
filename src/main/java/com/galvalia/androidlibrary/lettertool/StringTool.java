/*
 * Small string helpers: one splits a string at two indexes, the other removes all whitespace.
 */
package com.galvalia.androidlibrary.lettertool;

public class StringTool {

	public String[] endTrim(String str, int start_back_index, int end_font_index){
		String[] g_str = {"", ""};
		
		// For "1234567" with 6 and 3, this returns {"567", "1234"}.
		g_str[0] = str.substring(end_font_index + 1, start_back_index + 1);
		g_str[1] = str.substring(0, end_font_index +1);
		
		return g_str;
	}
	public String trimAll(String s){
		s = s.trim().replaceAll("\\p{Space}", "");
		return s;
	}
	
}
