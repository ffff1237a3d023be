/*
 * Receives the result that WeChat sends back through the Open SDK and passes it on. onCreate
 * creates an IWXAPI with the app id from Store. handleIntent then routes the launching intent to
 * onReq or onResp, with this activity as the handler. A response is posted on the event bus,
 * forwarded to LoginActivity, and then the activity finishes.
 */
package com.fenneno.app.wxapi

import android.app.Activity
import android.os.Bundle

import com.android.frame.util.BusProvider
import com.android.frame.util.Dialogs
import com.android.frame.util.Trace
import com.fenneno.app.Store
import com.fenneno.app.activity.LoginActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        private val TAG = WXEntryActivity::class.java.simpleName
    }

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Store.WEECHAT_APP_ID)
        api?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        Trace.i("onReq", "")
    }

    override fun onResp(resp: BaseResp) {
        BusProvider.getInstance().post(resp)
        Trace.i("onResp", "")
        LoginActivity.start(this, resp)
        finish()

    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen dismisses any progress dialog that is still showing.
        Dialogs.dismissProgress()
    }
}
