/*
 * Holds a String id and a long hit count, with no logic.
 */
package com.fenneno.app.bean;

public class BizInfo {
	public String _id;
	public long hits;
}
