/*
 * Single shared Action1 that casts its argument to Throwable and logs it through Trace.e; a
 * non-Throwable argument throws ClassCastException.
 */
package com.fenneno.module.f10;

import com.android.frame.util.Trace;

import rx.functions.Action1;

final class RefreshErrorAction implements Action1 {
  private static final RefreshErrorAction instance = new RefreshErrorAction();

  private RefreshErrorAction() {
  }

  public static Action1 create() {
    return instance;
  }

  @Override public void call(Object value) {
    Trace.e((Throwable) value);
  }
}
