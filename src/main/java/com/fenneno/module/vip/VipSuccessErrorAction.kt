/*
 * Singleton error callback for the order request that logs the Throwable through Trace.e.
 */
package com.fenneno.module.vip

import com.android.frame.util.Trace

import rx.functions.Action1

internal object VipSuccessErrorAction : Action1<Throwable> {
    override fun call(it: Throwable?) {
        Trace.e(it)
    }
}
