/*
 * Action1 that casts each delivered value to F10GuDongQinKuangResp and passes it, together with
 * the stored outer object, to a static method of that object's class; a wrong type throws
 * ClassCastException.
 */
package com.fenneno.module.f10;

import com.fenneno.app.bean.F10GuDongQinKuangResp;

import rx.functions.Action1;

final class RefreshResultAction implements Action1 {
  private final F10GuDongGaiKuangActivity$1 outer;

  private RefreshResultAction(F10GuDongGaiKuangActivity$1 outer) {
    this.outer = outer;
  }

  public static Action1 create(F10GuDongGaiKuangActivity$1 outer) {
    return new RefreshResultAction(outer);
  }

  @Override public void call(Object value) {
    F10GuDongGaiKuangActivity$1._lambda$onRefreshBegin$0(outer, (F10GuDongQinKuangResp) value);
  }
}
