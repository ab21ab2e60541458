/*
 * Raises a checked Exception carrying the given message text.
 */
package com.galvalia.androidlibrary.lettertool;

class Exce {

	public Exce(){
	}

	public void error(String txt) throws Exception{
		throw new Exception(txt);
	}
}
