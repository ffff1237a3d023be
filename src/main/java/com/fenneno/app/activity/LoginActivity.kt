/*
 * Completes a WeChat login by taking a SendAuth response and exchanging its code with the server.
 * The response arrives as a Bundle extra keyed by BaseResp's simple class name, either at creation
 * or through onNewIntent. checkLogin then calls StockApi on the io scheduler and handles the reply
 * on the main thread, storing the user through Store when the payload is ok. The screen finishes
 * on completion, on error, on any non-OK errCode, or in onResume once Store reports a login.
 */
package com.fenneno.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.android.frame.util.Dialogs
import com.android.frame.util.Trace
import com.fenneno.app.R
import com.fenneno.app.Store
import com.fenneno.app.fragment.LoginFragment
import com.fenneno.app.net.StockApi
import com.fenneno.app.utils.Toast
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

public class LoginActivity : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)
        addFragment(LoginFragment::class.java, null)

        // Only set when launched through start(context, resp); the plain start overload leaves it
        // null, so only the fragment shows.
        var bundle = intent.getBundleExtra(BaseResp::class.java.simpleName)

        if (bundle != null) {
            val resp = SendAuth.Resp(bundle)
            checkLogin(resp)
        }

    }

    public companion object {

        public fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, LoginActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Serializes the response into a nested Bundle so it can travel in the Intent; onCreate
         * and onNewIntent rebuild a SendAuth.Resp from it under the same key.
         */
        public fun start(context: Context, resp: BaseResp) {
            val bundle = Bundle()
            resp.toBundle(bundle)
            val intent = Intent()
            intent.setClass(context, LoginActivity::class.java)
            intent.putExtra(BaseResp::class.java.simpleName, bundle)
            context.startActivity(intent)
        }

    }

    /**
     * Only ERR_OK leads to a server call; every other errCode closes the screen at once without a
     * message.
     */
    fun checkLogin(resp: SendAuth.Resp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                val code = resp.code
                Trace.i(TAG, "code:" + code)
                Dialogs.showProgress(this, "正在登录...", R.style.CustomProgressDialog)

                StockApi.defaultService(application).loginWeixin(code)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ payload ->
                            if (payload.isOk) {
                                // When the payload is not ok, nothing is stored and no toast
                                // shows.
                                val user = payload.data
                                // Stored before completion closes the screen; onResume's
                                // Store.checkLogin reads the same store.
                                Store.getStore().setUserInfo(this@LoginActivity, user)
                            }

                        }, { e ->
                            var errmsg: String? = null
                            // A toast shows "errtext" for an HttpException whose body is JSON with
                            // it, or a general message for any other error; the screen then closes,
                            // as completion closes it after a reply.
                            try {
                                if (e is HttpException) {
                                    // Failures reading or parsing the body are caught below,
                                    // leaving errmsg null so the fallback text shows.
                                    val err = e.response().errorBody().string()
                                    errmsg = JSONObject(err).getString("errtext")
                                }
                            } catch(e: Exception) {
                            }
                            hideProgress()
                            Toast.show(this@LoginActivity, errmsg ?: "登录失败")
                            finish()
                        }, {
                            // This path does not hide the progress dialog itself; onStop hides it
                            // as the screen closes.
                            finish()
                        })
            }
            else -> finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is not passed to setIntent, so the activity's intent property still
        // returns the launching one.
        var bundle = intent.getBundleExtra(BaseResp::class.java.simpleName)
        if (bundle != null) {
            val resp = SendAuth.Resp(bundle)
            checkLogin(resp)
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs after onCreate, so a user who is already logged in is sent away before any
        // auth handling finishes.
        if (Store.getStore().checkLogin(context)) {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        hideProgress()
    }

}
