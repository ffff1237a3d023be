/*
 * Membership payment screen that also serves as the WeChat SDK event handler. onCreate registers
 * the app with WeChat, wires the two plan tabs, the payment-method radio group and the licence
 * checkbox, and the pay button calls makeOrder. makeOrder requires a logged-in user and, when
 * payType is 1, fetches an Alipay order string from PayApi, runs the Alipay PayTask on an IO
 * thread and shows a toast from the parsed PayResult on the main thread. startPay builds a WeChat
 * PayReq from an OrderInfo, and WeChat replies come back through onNewIntent into onResp.
 */
package com.fenneno.app.wxapi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.android.frame.util.Trace
import com.android.frame.util.XmlDb
import com.fenneno.app.R
import com.fenneno.app.Store
import com.fenneno.app.activity.AbsActivity
import com.fenneno.app.net.AliOrderBean
import com.fenneno.app.net.AlipayOrderInfo
import com.fenneno.app.net.OrderInfo
import com.fenneno.app.net.PayApi
import com.fenneno.module.licence.LicenceActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VipPayActivity : AbsActivity(), IWXAPIEventHandler {

    /**
     * Created and registered in onCreate; onNewIntent and startPay depend on it already being set.
     */
    internal lateinit var api: IWXAPI

    internal var payType: Int = 0//0 微信  1支付宝

    companion object {
        private val TAG: String = VipPayActivity::class.java.simpleName
        private var SDK_PAY_FLAG = 1

        fun start(ctx: Context?) {
            if (ctx != null) {
                ctx.startActivity(Intent(ctx, VipPayActivity::class.java))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        setTitle("VIP会员")
        // registerApp must come before handleIntent and sendReq; the same Store id is reused as
        // PayReq.appId in startPay.
        api = WXAPIFactory.createWXAPI(this, null)
        api.registerApp(Store.getStore().getWeechartId(this))

        // Handles the launching intent as a possible WeChat callback, routing any pay reply to
        // onResp.
        api.handleIntent(intent, this)
        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            makeOrder()
        }

        // Indices 0 and 1 assume ll_tab has at least two children that are FrameLayouts; any other
        // child type would throw ClassCastException.
        for (i in 0..1) {
            var tab = findViewById<RadioGroup>(R.id.ll_tab).getChildAt(i) as FrameLayout
            tab.setOnClickListener(onTabClick)
        }

        // Only the tv_quan button selects Alipay; any other checked id, including -1 when the
        // group is cleared, falls back to WeChat (0).
        findViewById<RadioGroup>(R.id.orgPrice2).setOnCheckedChangeListener { _, checkId ->
            if (checkId == R.id.tv_quan) {
                payType = 1
            } else {
                payType = 0
            }

        }
        findViewById<TextView>(R.id.tv_open_licence).setOnClickListener {
            LicenceActivity.start(this)
        }
        // The pay button can be used only while the licence box is ticked.
        findViewById<CheckBox>(R.id.check_licence).setOnCheckedChangeListener { _, checked ->
            findViewById<Button>(R.id.btn_pay).isEnabled = checked
        }

    }

    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest WeChat callback before it is handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    @SuppressLint("LongLogTag")
    override fun onResp(resp: BaseResp) {
        Trace.d(TAG, "onPayFinish, errCode = ${resp.errCode}")
    }

    /**
     * Index of the chosen plan tab, 0 or 1; onTabClick sets it and it decides which check icon
     * shows.
     */
    internal var mIndex: Int = 0

    /**
     * Restyles both tabs on each click: the clicked one gets the red background, the other the
     * gray one.
     */
    private val onTabClick = object : View.OnClickListener {

        override fun onClick(v: View) {
            for (j in 0..1) {
                var tab = findViewById<RadioGroup>(R.id.ll_tab).getChildAt(j) as FrameLayout
                val flag = tab == v
                if (v == tab) {
                    mIndex = j
                }
                // 设置标签属性
                tab.setBackgroundResource(if (flag) R.drawable.bg_rect_red else R.drawable.bg_rect_gray)

                // The icons are updated only after both tabs have been visited, so mIndex is
                // final; e.g. clicking the second tab sets mIndex to 1, shows iv_check_year and
                // hides iv_check_month.
                if (j == 1) {
                    findViewById<ImageView>(R.id.iv_check_month).visibility = if (mIndex == 0) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.iv_check_year).visibility = if (mIndex == 1) View.VISIBLE else View.GONE
                    return
                }
            }
        }
    }

    /**
     * Joins the fields as key="value" pairs separated by & in a fixed order, e.g. partner P and
     * seller S start the text partner="P"&seller_id="S"; a null field is written as the text null.
     */
    private fun getOrderInfo(info: AlipayOrderInfo): String {
        /**
         * 分配的商户号
         */
        var orderInfo = "partner=" + "\"" + info.partner + "\""

        /**
         * 商户的账号，也可作为商户号
         */
        orderInfo += "&seller_id=" + "\"" + info.seller_id + "\""

        /**
         * 商户网站唯一订单号
         */
        orderInfo += "&out_trade_no=" + "\"" + info.out_trade_no + "\""

        /**
         * 商品标题
         */
        orderInfo += "&subject=" + "\"" + info.subject + "\""

        /**
         * 商品描述
         */
        orderInfo += "&body=" + "\"" + info.body + "\""

        /**
         * 商品价格
         */
        orderInfo += "&total_fee=" + "\"" + info.total_fee + "\""

        /**
         * 服务器异步通知页面路径
         */
        orderInfo += "&notify_url=" + "\"" + info.notify_url + "\""

        /**
         * 服务接口名称， 固定值
         */
        orderInfo += "&service=" + "\"" + info.service + "\""

        /**
         * 支付类型， 固定值
         */
        orderInfo += "&payment_type=" + "\"" + info.payment_type + "\""

        /**
         * 参数编码， 固定值
         */
        orderInfo += "&_input_charset=" + "\"" + info._input_charset + "\""

        return orderInfo
    }

    private fun makeOrder(): Unit {
        // getUserInfo runs before checkLogin, whose result alone decides whether an order is made.
        Store.getStore().getUserInfo(this)
        var isLogin = Store.getStore().checkLogin(this)
        if (!isLogin) {
            showToast("请先登录！")
        } else {
            if (payType == 1) {
                // Because subscribeOn puts the chain on the IO scheduler, the map block, including
                // the blocking PayTask.payV2 call, runs off the main thread.
                PayApi.getService().alipayV2()
                    .map { order: AliOrderBean? ->
                        val rMap = HashMap<String, String>()
                        // Any code other than 200, or a null result_msg, yields an empty map,
                        // which PayResult parses to all nulls and the subscriber reports as a
                        // failure.
                        if (order?.result_code == 200) {
                            val orderStr = order?.result_msg
                            if (orderStr != null) {
                                // payV2 returns a map with keys such as resultStatus, result and
                                // memo; the second argument asks the SDK to show its loading
                                // indicator.
                                val result = PayTask(this).payV2(orderStr, true)
                                rMap.putAll(result)
                            }
                        }
                        rMap
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            val payResult = PayResult(result)
                            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                            val resultInfo = payResult.result

                            val resultStatus = payResult.resultStatus
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                Toast.makeText(this@VipPayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                            } else {
                                // 判断resultStatus 为非"9000"则代表可能支付失败
                                Toast.makeText(this@VipPayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                            }
                        },
                        { throwable -> Trace.e(throwable) })


            }
        }
    }

    private fun startPay(order: OrderInfo): Unit {
        // The trade number is stored under orderId before the request goes out to WeChat.
        XmlDb.open(this).save("orderId", order.outTradeNo)

        val req = PayReq()
        req.appId = Store.getStore().getWeechartId(this)
        req.partnerId = order.partnerid
        req.prepayId = order.prepayId
        req.nonceStr = order.noncestr
        req.timeStamp = order.timestamp
        // WeChat app pay uses this fixed package value, while the signature is taken as-is from
        // order.signMy.
        req.packageValue = "Sign=WXPay"
        req.sign = order.signMy
        req.extData = "app data" // optional

        // sendReq only reports whether the request was handed to WeChat; the payment outcome
        // arrives later through onResp.
        val res = api.sendReq(req)
        Trace.d(TAG, "res=$res")
    }
}
