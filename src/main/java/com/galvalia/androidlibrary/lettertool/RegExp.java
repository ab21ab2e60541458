/*
 * Checks strings against fixed regular expressions, and one method strips punctuation. Each check
 * compiles its pattern on every call and uses matches(), so the whole input must fit the pattern.
 * The methods share no state.
 */
package com.galvalia.androidlibrary.lettertool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExp {
	
	public boolean email(String email){
		
		Pattern p = Pattern.compile("^[0-9a-zA-Z]+(.[_a-zA-Z0-9]+)*@(?:\\w+\\.)+\\w+$");
		Matcher m = p.matcher(email);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Digits only. An empty string fails because + needs at least one digit, and "12a" fails as
	 * well.
	 */
	public boolean number(String email){
		
		Pattern p = Pattern.compile("[0-9]+$");
		Matcher m = p.matcher(email);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * A negative value fails because String.valueOf keeps the minus sign, so -5 becomes "-5".
	 */
	public boolean number(int email){
		
		String STR_EMAIL = String.valueOf(email);
		
		Pattern p = Pattern.compile("[0-9]+$");
		Matcher m = p.matcher(STR_EMAIL);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean number(long email){
		
		String STR_EMAIL = String.valueOf(email);
		
		Pattern p = Pattern.compile("[0-9]+$");
		Matcher m = p.matcher(STR_EMAIL);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	
	public boolean blank(String blank){
		
		// Empty input and input made only of whitespace both match, for example "" and " \t".
		Pattern p = Pattern.compile("^(\\s*)$");
		Matcher m = p.matcher(blank);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean pon(String blank, String gubun){
		// gubun goes into the pattern unquoted, so any regex metacharacters in it act as syntax.
		// With "-", "010-1234-5678" matches: three digits, four digits, then four digits.
		Pattern p = Pattern.compile("^([0-9]{2,3})" + gubun + "([0-9]{3,4})" + gubun + "([0-9]{4})$");
		Matcher m = p.matcher(blank);
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean pass(String pass){
		
		Pattern p = Pattern.compile("[0-9A-Za-z]+");
		Matcher m = p.matcher(pass);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean id(String str){
		
		// The input must begin with a letter, so "abc1" matches and "1abc" fails.
		Pattern p = Pattern.compile("^[A-Za-z]+[A-Za-z0-9-_]*");
		Matcher m = p.matcher(str);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean fileEn(String str){
		
		// The repeated group's class also admits '(', ')', '*' and '.'. So "a.txt" matches, while
		// ".a" fails because the first class has no dot.
		Pattern p = Pattern.compile("^[0-9A-Za-z_-]+([(\\.)*0-9A-Za-z_-]+)*$");
		Matcher m = p.matcher(str);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean fileEnAndKr(String str){
		
		// Same shape as fileEn, with Hangul jamo and syllable ranges added to both classes.
		Pattern p = Pattern.compile("^[ㄱ-ㅣ가-힣0-9A-Za-z_-]+([(\\.)*ㄱ-ㅣ가-힣0-9A-Za-z_-]+)*$");
		Matcher m = p.matcher(str);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean fileSpecial(String str){
		
		// The pattern is a single character class, so this is true only when the whole input is
		// one listed character: "?" matches, "a?" does not.
		Pattern p = Pattern.compile("[\\.\\?\\/\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\+\\=\\|\\\\\\}\\]\\{\\[\\\"\\'\\:\\;\\<\\,\\>\\.\\?\\/]");
		Matcher m = p.matcher(str);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}

	public String stringPeplace(String str){
		String st = "";
		st = str;
		String str_word[] = {"", "\\?",
				"\\/",
				"\\~",
				"\\!",
				"\\@",
				"\\#",
				"\\$",
				"\\%",
				"\\^",
				"\\&",
				"\\*",
				"\\(",
				"\\)",
				"\\+",
				"\\=",
				"\\|",
				"\\\\",
				"\\}",
				"\\]",
				"\\{",
				"\\[",
				"\\\"",
				"\\'",
				"\\:",
				"\\;",
				"\\<",
				"\\,",
				"\\>",
				"\\?",
				"\\/",};
		// Each entry is a regex, and replaceAll applies them in order. So "a?b/c" becomes "abc",
		// while periods, hyphens, underscores and spaces are kept.
		for(int n = 0; n<str_word.length; n++){
			st = st.replaceAll(str_word[n], "");
		}
		return st;
	}
	
	public boolean http(String str){
		
		Pattern p = Pattern.compile("((http://|https://)?(www.)?)?(?:\\w+\\.)+\\w+$");
		Matcher m = p.matcher(str);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean sp(String str){
		// True only when the input is a single '>', '<' or '&'.
		Pattern p = Pattern.compile("[><&]");
		Matcher m = p.matcher(str);
		
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
}
