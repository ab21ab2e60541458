/*
 * Wraps a Context to look up resource identifiers through Resources.getIdentifier, in the app's
 * own package, in a named package, or from a fully qualified "package:type/entry" name, returning
 * 0 when nothing matches.
 */
package com.galvalia.androidlibrary;

import android.content.Context;

public class ObjectTool {

	public Context context = null;
	
	public ObjectTool(Context c){
		context = c;
	}
	
	public int getIdentifier(String package_stack, String package_address){
		return context.getResources().getIdentifier(package_stack, package_address, context.getPackageName());
	}
	
	public int getIdentifierPackage(String package_stack, String package_address, String package_memo){
		return context.getResources().getIdentifier(package_stack, package_address, package_memo);
	}
	
	public int getIdentifierName(String package_stack){
		return context.getResources().getIdentifier(package_stack, null, null);
	}
}
