/*
 * Formats numbers for display. Byte counts are scaled to KB, MB or GB. Digits are grouped in
 * threes, each group preceded by a caller-given separator, with a suffix appended. A seconds count
 * becomes hours, minutes and optional seconds. The int and BigInteger grouping methods cut groups
 * with StringTool.endTrim. The timer methods take the seconds, the minutes and the capped hours
 * from MathTool.remnant through the shared mt field.
 */
package com.galvalia.androidlibrary.lettertool;

import android.util.Log;

import com.galvalia.androidlibrary.mathtool.MathTool;

import java.math.BigDecimal;
import java.math.BigInteger;

public class UnitMake {
	
	private MathTool mt = new MathTool();

	public String byteMakeInteger(String integer){
		BigInteger by = new BigInteger(integer);
		BigInteger dv = new BigInteger("1024");
		BigInteger one = new BigInteger("1000");
		
		// Every step divides the original count, with the divisor growing from 1024 to 1024000 to
		// 1024000000, and the first quotient below 1000 is returned. For example, 5000 gives
		// "4KB", and 2048000 gives 2000 KB, which is too large, so it returns "2MB".
		BigInteger kb = by.divide(dv);
		if(kb.compareTo(one) == -1){
			return kb + "KB";
		}
		
		dv = dv.multiply(one);
		BigInteger mb = by.divide(dv);
		if(mb.compareTo(one) == -1){
			return mb + "MB";
		}
		
		dv = dv.multiply(one);
		BigInteger gb = by.divide(dv);
		if(gb.compareTo(one) == -1){
			return gb + "GB";
		}
		
		// If the quotient is still 1000 or more at the GB step, the method returns null. For
		// example, 1024000000000 gives exactly 1000.
		return null;
	}
	
	public String byteMakeDecimal(String decimal){
		BigDecimal by = new BigDecimal(decimal);
		BigDecimal dv = new BigDecimal("1024");
		BigDecimal one = new BigDecimal("1000");
		
		// Results round up: KB to a whole number, MB and GB to one decimal place. So 1 byte shows
		// "1KB", 1500 shows "2KB", and 1048576 shows "1.1MB".
		BigDecimal kb = by.divide(dv,0,BigDecimal.ROUND_UP);
		if(kb.compareTo(one) == -1){
			return kb + "KB";
		}
		
		dv = dv.multiply(one);
		BigDecimal mb = by.divide(dv,1,BigDecimal.ROUND_UP);
		if(mb.compareTo(one) == -1){
			return mb + "MB";
		}
		
		dv = dv.multiply(one);
		BigDecimal gb = by.divide(dv,1,BigDecimal.ROUND_UP);
		if(gb.compareTo(one) == -1){
			return gb + "GB";
		}
		
		return null;
	}
	
	/**
	 * The sign is removed before grouping and put back in front of the digits, and mony is
	 * appended last. With word "," and mony "", 1234567 becomes "1,234,567".
	 */
	public String wonMake(long num, String word, String mony){
		
		boolean m = false;
        String won_v = "";
        if(num < 0){
            m = true;
            num = num * -1;
        }
        String addstr = String.valueOf(num);
        int n = addstr.length();
        // Trace for "1234567": n=7 takes "567", n=4 takes "234", and n=1 stops the loop, leaving
        // the prefix "1".
        while (n > 3) {
            String g_v = addstr.substring(n - 3, n);
            n = n -3;
            won_v = word + g_v + won_v;
        }
        String str_val = addstr.substring(0, n);
        won_v = str_val + won_v;
        if(m == true){
        	won_v = "-" + won_v;
        }
        won_v = won_v + mony;
        return won_v;
	}

	/**
	 * Gives the same result as the long version, but each pass cuts the used group off addstr, so
	 * what remains afterwards is exactly the leading digits.
	 */
	public String wonMake(int num, String word, String mony){
		
		boolean m = false;
		String[] g_s ={"","",};
		
		StringTool st = new StringTool();
		
        String won_v = "";
        if(num < 0){
            m = true;
            num = num * -1;
        }
        String addstr = String.valueOf(num);
        int n = addstr.length();
        while (n > 3) {
        	// endTrim(addstr, n-1, n-4) returns the last three characters and the rest. For
        	// "1234567" that is "567" and "1234".
        	g_s = st.endTrim(addstr, n -1, (n - 3) -1);
            String g_v = g_s[0];
            addstr = g_s[1];
            n = n -3;
            won_v = word + g_v + won_v;
        }
        String str_val = addstr;
        won_v = str_val + won_v;
        if(m == true){
        	won_v = "-" + won_v;
        }
        won_v = won_v + mony;
        return won_v;
	}
	
	public String wonMake(BigInteger num, String word, String mony){
		
		boolean m = false;
        String[] g_s ={"","",};
		
		StringTool st = new StringTool();
		
        String won_v = "";
        // A compareTo result of -1 marks a negative value. Multiplying by -1 leaves only digits
        // for the grouping loop.
        if(num.compareTo(new BigInteger("0")) == -1){
            m = true;
            num = num.multiply(new BigInteger("-1"));
        }
        String addstr = num.toString();
        int n = addstr.length();
        while (n > 3) {
        	g_s = st.endTrim(addstr, n -1, (n - 3) -1);
            String g_v = g_s[0];
            addstr = g_s[1];
            n = n -3;
            won_v = word + g_v + won_v;
        }
        String str_val = addstr;
        won_v = str_val + won_v;
        if(m == true){
        	won_v = "-" + won_v;
        }
        won_v = won_v + mony;
        return won_v;
	}
	
	public String timerMake(long sec, String[] word, String _00_or_0, int _12_24){
	
		String print = null;
		
		// Error is not an Exception, so none of these catch blocks takes it. A word array of
		// length 1 or more than 3, a padding value other than "00" or "0", or a mode other than
		// 12, 24 or 0 ends the call with that Error.
		if(word.length == 1 || word.length > 3){
			try{
				throw new Error("timerMake(long, \"String[] = new String(3) <--only value 3\", String, int)");
			}catch(Exception e){
				Log.e("error:", e.getMessage());
			}
		}else if(_12_24 == 12 || _12_24 == 24 || _12_24 == 0){
			if(_00_or_0.equals("00") ||  _00_or_0.equals("0")){
			}else{
				try{
					throw new Error("timerMake(long, String[], only \"00\" or \"0\", int)");
				}catch(Exception e){
					Log.e("error:", e.getMessage());
				}
			}
		}else{
			try{
				throw new Error("timerMake(long, String[], String, \"only value int 12 or 24\")");
			}catch(Exception e){
				Log.e("error:", e.getMessage());
			}
		}
		

		// Hh_total holds whole hours. For example, 3725 seconds gives mins_total 62 and Hh_total
		// 1.
		long mins_total = sec / 60;
		long Hh_total = mins_total/ 60;
		
		long ss = mt.remnant(sec, 60);
		long mins = mt.remnant(mins_total, 60);
		// Mode 0 keeps the uncapped hour total. Modes 12 and 24 pass it through remnant with that
		// number.
		long HH = Hh_total;
		
		if(_12_24 == 12 || _12_24 == 24){
			HH = mt.remnant(Hh_total, _12_24);
		}

		print = "";
		// With "00", any field under 10 gets a leading zero; "0" prints plain numbers. word[0]
		// follows the hours and word[1] the minutes, and seconds are printed only when word has
		// three entries.
		if(_00_or_0.equals("00")){
			if(HH < 10){
				print = print + "0" + String.valueOf(HH) + word[0];
			}else{
				print = print + String.valueOf(HH) + word[0];
			}
			
			if(mins < 10){
				print = print + "0" + String.valueOf(mins) + word[1];
			}else{
				print = print + String.valueOf(mins) + word[1];
			}
			
			if(word.length == 3){
				if(ss < 10){
					print = print + "0" + String.valueOf(ss) + word[2];
				}else{
					print = print + String.valueOf(ss) + word[2];
				}
			}
		}else{
			print = print + String.valueOf(HH) + word[0];
			print = print + String.valueOf(mins) + word[1];
			
			if(word.length == 3){
				print = print + String.valueOf(ss) + word[2];
			}
		}
		return print;
	}
	
	/**
	 * Same steps as the long version, using int arithmetic and the int overload of remnant.
	 */
	public String timerMake(int sec, String[] word, String _00_or_0, int _12_24){
		
		String print = null;
		
		if(word.length == 1 || word.length > 3){
			try{
				throw new Error("timerMake(long, \"String[] = new String(3) <--only value 3\", String, int)");
			}catch(Exception e){
				Log.e("error:", e.getMessage());
			}
		}else if(_12_24 == 12 || _12_24 == 24 || _12_24 == 0){
			if(_00_or_0.equals("00") ||  _00_or_0.equals("0")){
			}else{
				try{
					throw new Error("timerMake(long, String[], only \"00\" or \"0\", int)");
				}catch(Exception e){
					Log.e("error:", e.getMessage());
				}
			}
		}else{
			try{
				throw new Error("timerMake(long, String[], String, \"only value int 12 or 24\")");
			}catch(Exception e){
				Log.e("error:", e.getMessage());
			}
		}
		

		int mins_total = sec / 60;
		int Hh_total = mins_total/ 60;
		
		int ss = mt.remnant(sec, 60);
		int mins = mt.remnant(mins_total, 60);
		int HH = Hh_total;
		
		if(_12_24 == 12 || _12_24 == 24){
			HH = mt.remnant(Hh_total, _12_24);
		}

		print = "";
		if(_00_or_0.equals("00")){
			if(HH < 10){
				print = print + "0" + String.valueOf(HH) + word[0];
			}else{
				print = print + String.valueOf(HH) + word[0];
			}
			
			if(mins < 10){
				print = print + "0" + String.valueOf(mins) + word[1];
			}else{
				print = print + String.valueOf(mins) + word[1];
			}
			
			if(word.length == 3){
				if(ss < 10){
					print = print + "0" + String.valueOf(ss) + word[2];
				}else{
					print = print + String.valueOf(ss) + word[2];
				}
			}
		}else{
			print = print + String.valueOf(HH) + word[0];
			print = print + String.valueOf(mins) + word[1];
			
			if(word.length == 3){
				print = print + String.valueOf(ss) + word[2];
			}
		}
		return print;
	}
}
