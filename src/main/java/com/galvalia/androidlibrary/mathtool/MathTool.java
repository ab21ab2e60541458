package com.galvalia.androidlibrary.mathtool;

public class MathTool {

	/**
	 * 
	 * @param num
	 *            : num_data
	 * @param constant_num
	 *            : mod data
	 * @return
	 */
	public int remnant(int num, int constant_num) {
		// Takes the remainder of the absolute value, so -7 and 7 with 3 both give 1; a zero
		// divisor throws ArithmeticException.
		return (num < 0 ? num * -1 : num) % constant_num;
	}

	/**
	 * 
	 * @param num
	 *            : num_data
	 * @param constant_num
	 *            : mod data
	 * @return
	 */
	public long remnant(long num, int constant_num) {
		// A divisor of zero or below returns -1 instead of dividing.
		if (constant_num > 0) {
			return (num < 0 ? num * -1 : num) % constant_num;
		} else {
			return -1;
		}
	}
}
