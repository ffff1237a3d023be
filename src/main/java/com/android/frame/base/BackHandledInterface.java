/*
 * Contract for an object that reports whether it handled a back press.
 */
package com.android.frame.base;

public interface BackHandledInterface {
		boolean onBackPressed();
}
