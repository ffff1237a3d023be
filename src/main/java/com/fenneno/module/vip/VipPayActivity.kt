/*
 * Sells a VIP membership and starts payment for it. The user picks a monthly or yearly plan from
 * two tabs and a payment method from a radio group, and must tick the licence box before the pay
 * button works. Clicking pay runs makeOrder, which asks PayApi for a signed order and passes it to
 * the Alipay PayTask. The tab listener sets type and the radio group sets payType, and makeOrder
 * reads both. A WeChat IWXAPI is registered in onCreate and given every incoming intent, with this
 * activity as its event handler; startPay builds a WeChat PayReq from an OrderInfo and sends it
 * through that api.
 */
package com.fenneno.module.vip

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.android.frame.util.Trace
import com.android.frame.util.XmlDb
import com.fenneno.app.R
import com.fenneno.app.Store
import com.fenneno.app.activity.AbsActivity
import com.fenneno.app.net.AlipayOrderInfo
import com.fenneno.app.net.OrderInfo
import com.fenneno.app.wxapi.PayResult
import com.fenneno.module.licence.LicenceActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_pay.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VipPayActivity : AbsActivity(), IWXAPIEventHandler {

    internal lateinit var api: IWXAPI

    /**
     * Plan code passed to alipayV2: 1 for the first (month) tab, 2 for the second (year) tab; the
     * default of 1 matches mIndex 0.
     */
    var type = 1
    /**
     * 0 when btn_ali is checked, 1 for any other radio button; makeOrder only pays when it is 0.
     */
    internal var payType = 0
    /**
     * Index of the selected child of ll_tab, 0 or 1.
     */
    internal var mIndex = 0

    /**
     * Treats the first two children of ll_tab as tabs: the clicked one turns red and the other
     * gray. If v is neither child, mIndex keeps its old value. Example: clicking the second child
     * sets mIndex to 1, shows the year check icon, shows the 888 price and sets type to 2.
     */
    private val onTabClick = View.OnClickListener { v ->
        for (i in 0..1) {
            val child = ll_tab.getChildAt(i) as FrameLayout
            val isSelected: Boolean = child == v
            if (v === child) {
                mIndex = i
            }
            child.setBackgroundResource(if (isSelected) R.drawable.bg_rect_red else R.drawable.bg_rect_gray)
        }

        when (mIndex) {
            0 -> {
                iv_check_month.visibility = View.VISIBLE
                iv_check_year.visibility = View.GONE
                tv_price.text = "￥88元"
                tv_availble_date.text = "使用期限30天"
            }
            1 -> {
                iv_check_month.visibility = View.GONE
                iv_check_year.visibility = View.VISIBLE
                tv_price.text = "￥888元"
                tv_availble_date.text = "使用期限1年"
            }
        }
        iv_check_month.visibility = if (mIndex == 0) View.VISIBLE else View.GONE
        iv_check_year.visibility = if (mIndex == 1) View.VISIBLE else View.GONE
        type = if (mIndex == 1) 2 else 1
    }

    override fun getDisplayHomeAsUpEnabled(): Boolean = true

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        title = "VIP会员"

        // Creating the api and calling handleIntent on the launch intent lets an SDK callback
        // carried by that intent reach onResp.
        api = WXAPIFactory.createWXAPI(this, null)
        api.registerApp(Store.getStore().getWeechartId(this))
        api.handleIntent(intent, this)

        btn_pay.setOnClickListener { makeOrder() }

        // Needs ll_tab to have at least two children, both FrameLayouts, or the cast throws.
        for (i in 0..1) {
            val child = ll_tab.getChildAt(i) as FrameLayout
            child.setOnClickListener(onTabClick)
        }

        rg_pay.setOnCheckedChangeListener { group, checkedId -> payType = if (checkedId == R.id.btn_ali) 0 else 1 }

        tv_open_licence.setOnClickListener { LicenceActivity.start(this) }
        // The pay button follows the licence checkbox, so an order can only start after the
        // licence is accepted.
        check_licence.setOnCheckedChangeListener { _, isChecked ->
            btn_pay.isEnabled = isChecked
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest intent; handleIntent then sends
        // SDK callbacks to onReq or onResp.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    @SuppressLint("LongLogTag")
    override fun onResp(resp: BaseResp) {
        // The result is only logged; the screen is not changed.
        Trace.d(TAG, "onPayFinish, errCode = " + resp.errCode)

    }

    /**
     * create the order info. 创建订单信息
     */
    private fun getOrderInfo(from: AlipayOrderInfo): String {
        // 签约合作者身份ID
        var orderInfo: String = "partner=" + "\"" + from.partner + "\""

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + from.seller_id + "\""

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + from.out_trade_no + "\""

        // 商品名称
        orderInfo += "&subject=" + "\"" + from.subject + "\""

        // 商品详情
        orderInfo += "&body=" + "\"" + from.body + "\""

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + from.total_fee + "\""

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + from.notify_url + "\""

        // 服务接口名称
        orderInfo += "&service=" + "\"" + from.service + "\""

        // 支付类型
        orderInfo += "&payment_type=" + "\"" + from.payment_type + "\""

        // 参数编码
        orderInfo += "&_input_charset=" + "\"" + from._input_charset + "\""

        // Builds key="value" pairs joined by &, in this fixed order, with each value wrapped in
        // double quotes.
        return orderInfo

    }

    private fun makeOrder() {
        Store.getStore().getUserInfo(this)
        // If the user is not logged in, only a toast is shown and no request is sent.
        if (!Store.getStore().checkLogin(this)) {
            showToast("请先登录！")
        } else if (payType == 0) {
            val user = Store.getStore().getUserInfo(this)
            PayApi.getService().alipayV2(type, user.access_token)
                    .map { o ->
                        val rMap = HashMap<String, String>()
                        // A null response, a status other than 200 or a null message gives an
                        // empty map.
                        if (o != null && o.status == 200) {
                            val orderStr = o.message
                            if (orderStr != null) {
                                val alipay = PayTask(this@VipPayActivity)
                                val result = alipay.payV2(orderStr, true)
                                // Copies the map returned by payV2 into rMap, which goes
                                // downstream.
                                rMap.putAll(result)
                            }
                        }
                        rMap
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        val payResult = PayResult(result)
                        val resultInfo = payResult.result
                        val resultStatus = payResult.resultStatus
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            VipSuccessActivity.start(this)
                            // finish removes this screen, so Back from the success page does not
                            // come here.
                            finish()
                        } else {
                            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                        }
                    }) { throwable -> Trace.e(throwable) }
        } else {
            showToast("开发中...")
        }
    }

    private fun startPay(order: OrderInfo) {
        // The trade number is saved under "orderId" before the request is sent.
        XmlDb.open(this).save("orderId", order.outTradeNo)

        val req = PayReq()
        req.appId = Store.getStore().getWeechartId(this)
        req.partnerId = order.partnerid
        req.prepayId = order.prepayId
        req.nonceStr = order.noncestr
        req.timeStamp = order.timestamp
        req.packageValue = "Sign=WXPay"
        req.sign = order.signMy
        req.extData = "app data"

        // sendReq reports whether the request was handed to the SDK, and the value is only logged.
        val res = api.sendReq(req)
        Trace.d(TAG, "res=" + res)
    }

    companion object {
        private val TAG = VipPayActivity::class.java.simpleName

        private var SDK_PAY_FLAG = 1

        /**
         * A null context is ignored.
         */
        fun start(ctx: Context?) {
            if (ctx != null) {
                ctx.startActivity(Intent(ctx, VipPayActivity::class.java))
            }
        }
    }
}
