/*
 * An Rx callback that saves the response's UserInfo into Store for the activity, but only when
 * isOk reports success; otherwise it does nothing.
 */
package com.fenneno.app.wxapi

import com.fenneno.app.Store
import com.fenneno.app.bean.UserInfo
import com.fenneno.app.net.OmResp

import rx.functions.Action1

internal class WXEntryUserInfoAction(private val activity: WXEntryActivity) : Action1<OmResp<UserInfo>> {

    override fun call(payload: OmResp<UserInfo>) {
        if (payload.isOk()) {
            val user = payload.data
            Store.getStore().setUserInfo(activity, user)
        }

    }
}
