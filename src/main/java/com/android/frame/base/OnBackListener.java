/*
 * Callback returning whether a back press was consumed.
 */
package com.android.frame.base;

public interface OnBackListener {
  boolean onBackPressed();
}
