/*
 * Shows the outcome of a WeChat payment and confirms it with the server. WeChat delivers its
 * result through handleIntent to onResp, both at creation and in onNewIntent when the activity is
 * reused. For a pay response, onResp first shows a provisional message chosen by errCode. It then
 * queries the order stored under orderId in XmlDb on an IO thread and updates the label on the
 * main thread. One second after the server answers, it opens MainActivity if the order is
 * confirmed and finishes in every case.
 */
package com.fenneno.app.wxapi

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView

import com.android.frame.util.Trace
import com.android.frame.util.XmlDb
import com.fenneno.app.R
import com.fenneno.app.Store
import com.fenneno.app.activity.AbsActivity
import com.fenneno.module.vip.PayApi
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WXPayEntryActivity: AbsActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.oh_pay_result)
        setTitle("开通会员")
        // onNewIntent dereferences api with !!, so it relies on the value set here.
        api = WXAPIFactory.createWXAPI(this, Store.getStore().getWeechartId(this))

        api!!.handleIntent(intent, this)
    }

    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    /**
     * Used to post the delayed navigation onto the main thread.
     */
    internal var mHandler: Handler = Handler()
    @SuppressLint("LongLogTag")
    override fun onResp(resp: BaseResp) {
        Log.d(Companion.TAG, "onPayFinish, errCode = " + resp.errCode)
        val tv_result = findViewById<View>(R.id.msg) as TextView
        // 5 is the WeChat pay response type
        if (resp.type == 5) {
            // Only 0 and -1 have their own text; any other code, for example -2, falls to the last
            // branch.
            if (resp.errCode == 0) {
                tv_result.setText("支付完成，正在确认结果")
            } else if (resp.errCode == -1) {
                tv_result.setText("支付未成功")
            } else {
                tv_result.setText("您取消了支付")
            }
            // The server query runs for every errCode, so its answer replaces the provisional
            // text.
            val orderId = XmlDb.open(this).get("orderId")
            // If the query fails, only a trace is written: the label keeps the provisional text
            // and the activity is not finished.
            PayApi.getService().queryOrder(orderId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({result->
                        if (result.isOk) {
                            tv_result.setText("支付成功")
                        }else{
                            tv_result.setText("支付未成功")
                        }
                        // The one-second delay leaves the final text readable; finish runs whether
                        // or not the order was confirmed.
                        mHandler.postDelayed({
                            if(result.isOk){
                                try {
                                    // For example, a package of com.fenneno.app resolves to
                                    // com.fenneno.app.activity.MainActivity.
                                    val main = Class.forName(packageName + ".activity.MainActivity")
                                    val intent = Intent(this, main)
                                    // If MainActivity is already in the task, CLEAR_TOP finishes
                                    // the activities above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)
                                } catch (e: ClassNotFoundException) {
                                    e.printStackTrace()
                                }
                            }
                            finish()
                        }, 1000)
                    },{error->
                        Trace.e(error)
                    })
        }
    }

    companion object {

        private val TAG = WXPayEntryActivity::class.java.simpleName
    }
}
