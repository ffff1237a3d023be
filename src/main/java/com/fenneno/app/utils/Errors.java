/*
 * Integer result codes; each error code is an offset from OK.
 */
package com.fenneno.app.utils;

public final class Errors {

	public static final int OK = 57345;	
	
	public static final int ERR_PARSE_RESULT = OK + 2;
	
	public static final int ERR_NULL_RESPONSE = OK + 5;
	
}
