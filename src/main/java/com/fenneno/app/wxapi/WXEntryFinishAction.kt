/*
 * An Rx completion callback that finishes the given WXEntryActivity.
 */
package com.fenneno.app.wxapi

import rx.functions.Action0

internal class WXEntryFinishAction(private val activity: WXEntryActivity) : Action0 {

    override fun call() {
        activity.finish()
    }
}
