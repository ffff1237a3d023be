/*
 * Action0 that stores the object passed to create and, when called, passes it to a static method
 * of that object's class; each create makes a new instance.
 */
package com.fenneno.module.f10;

import rx.functions.Action0;

final class RefreshFinishedAction implements Action0 {
  private final F10GuDongGaiKuangActivity$1 outer;

  private RefreshFinishedAction(F10GuDongGaiKuangActivity$1 outer) {
    this.outer = outer;
  }

  public static Action0 create(F10GuDongGaiKuangActivity$1 outer) {
    return new RefreshFinishedAction(outer);
  }

  @Override public void call() {
    F10GuDongGaiKuangActivity$1._lambda$onRefreshBegin$1(outer);
  }
}
