/*
 * Shows a list of brokers for opening a securities account and sends a tap to the matching sign-up
 * screen. The list starts with three fixed broker beans, which the holder renders with a count and
 * ad text, while remote entries show only a name and a bundled logo. Two asynchronous requests run
 * after creation. One writes open counts into the fixed beans, and a second, posted 100 ms later,
 * rebuilds the list as the fixed beans plus any companies the remote service returns. The counts
 * live on the shared beans rather than in the list, so they survive the rebuild whichever request
 * finishes first.
 */
package com.fenneno.module.trade

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.frame.util.AndroidUtil
import com.android.frame.util.Trace
import com.android.frame.util.Utils
import com.bumptech.glide.Glide
import com.cairh.app.sjkh.MainActivity
import com.brirovo.sdk.activity.KwlOpenActivity
import com.bravanor.module.trade.BrokerBean
import com.bravanor.module.trade.KWLApi
import com.bravanor.module.trade.KWLRequestBody
import com.bravanor.module.trade.URL_OPEN_KWL
import com.fenneno.app.R
import com.fenneno.app.activity.AbsActivity
import com.fenneno.app.activity.WebActivity
import com.fenneno.app.bean.BizInfo
import com.fenneno.app.net.StockApi
import com.fenneno.module.adapter.RecyclerAdapter
import com.fenneno.module.adapter.RecyclerHolder

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BrokerOpenActivity : AbsActivity() {

    /**
     * Created in onCreate; every list change goes through its dataList and is followed by
     * notifyDataSetChanged.
     */
    lateinit var adapter: RecyclerAdapter<BrokerBean>
    val brokerList = ArrayList<BrokerBean>()
    /**
     * Built on the thread that constructs the activity, so the delayed doRequest runs on that
     * thread's looper.
     */
    val mHandler = Handler()

    companion object {
        // Launches the screen from any context with a plain explicit intent and no extras.
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, BrokerOpenActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getDisplayHomeAsUpEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker_open)

        setTitle("证券开户")

        adapter = RecyclerAdapter(this, cards.R.layout.idcardpreview) { adapter, v, parent, type -> object : RecyclerHolder<BrokerBean>(v) {
            val llItem = convertView.findViewById<View>(R.id.tv_red) as LinearLayout
            val ivLogo = convertView.findViewById<View>(R.id.label) as ImageView
            val tvName = convertView.findViewById<View>(R.id.tv_name) as TextView
            val ivCall = convertView.findViewById<View>(R.id.ll_item) as ImageView
            val tvAd = convertView.findViewById<View>(R.id.iv_logo) as TextView
            val tvNum = convertView.findViewById<View>(R.id.tab_header_gudongminxi) as TextView
            val tvOpen = convertView.findViewById<View>(R.id.tv_zhangfu) as TextView
            override fun setData(v: View, data: BrokerBean, position: Int) {
                tvName.text = data.name
                // Puts the open count into the format string resource; for remote beans this text
                // is hidden just below.
                tvNum.text = getString(R.string.login, data.numOpen)
                tvAd.text = data.ad

                if (!data.isLocal) {
                    // Remote brokers use a bundled logo named after the broker
                    tvNum.visibility = View.GONE
                    tvAd.visibility = View.GONE
                    Glide.with(this@BrokerOpenActivity).load(Uri.parse("file:///android_asset/brokers/${data.name}.png")).into(ivLogo)
                } else {
                    tvNum.visibility = View.VISIBLE
                    tvAd.visibility = View.VISIBLE
                    Glide.with(this@BrokerOpenActivity).load(data.icon).into(ivLogo)
                }
            }
        } }

        val mac = Utils.getMacAddress()
        val cpu = Utils.getUDID(this@BrokerOpenActivity)
        // The device identifiers are passed to the bean setup before the fixed beans are added to
        // the list.
        BrokerBean.initWith(mac, cpu)
        adapter.dataList.clear()

        adapter.dataList.add(BrokerBean.taiPingYang)
        adapter.dataList.add(BrokerBean.guoTai)
        adapter.dataList.add(BrokerBean.dongGuan)
        adapter.notifyDataSetChanged()

        findViewById<RecyclerView>(R.id.lv_broker).adapter = adapter

        // Picks the sign-up path by bean kind. A remote entry opens the account page built from
        // its company id and name. A local bean on the matching channel starts the external
        // account-opening activity with type, channel and close-tip extras. Any other local bean
        // opens its urlOpen in a web page.
        adapter.setOnItemClick({ v, poaition ->
            val data = adapter.dataList[poaition]
            if (!data.isLocal) {
                KwlOpenActivity.show(this, String.format(URL_OPEN_KWL, data.companyId, data.name), "手机开户")

            } else if (data.channel == BrokerBean.CHANNEL_TPY) {

                val intent = Intent(this@BrokerOpenActivity, MainActivity::class.java)
                intent.putExtra(MainActivity.CRHParam.TYPE.getName(), 1)
                intent.putExtra(MainActivity.CRHParam.CHANNEL.getName(), "examplechannel")
                intent.putExtra(MainActivity.CRHParam.IS_SHOW_CLOSE_TIP.getName(), true)
                startActivity(intent)
            } else {
                WebActivity.startOpenAccount(this, data.name, data.urlOpen)
            }
        })

        findViewById<RecyclerView>(R.id.lv_broker).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.lv_broker).adapter = adapter

        // Runs on an IO thread and delivers on the main thread; on an error or a reply that is not
        // ok, the counts stay as they were and the error is only logged.
        StockApi.apiService(application).kaihuInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.isOk) {
                        val data = it.data
                        setData(data)
                        adapter.notifyDataSetChanged()
                    }
                }, { Trace.e(it) })

        mHandler.postDelayed({
            doRequest()
        }, 100)
    }

    private fun setData(data: List<BizInfo>) {
        for (bizInfo in data) {
            // Matches each entry's id against the three broker names. Ids that match none are
            // ignored, and a repeated id leaves the last count it carried.
            if (bizInfo._id == "太平洋证券") {
                BrokerBean.taiPingYang.numOpen = bizInfo.hits
            } else if (bizInfo._id == "东莞证券") {
                BrokerBean.dongGuan.numOpen = bizInfo.hits
            } else if (bizInfo._id == "国泰君安") {
                BrokerBean.guoTai.numOpen = bizInfo.hits
            }
        }
    }

    /**
     * Clears and rebuilds the list on each reply, so remote entries never pile up across calls.
     */
    override fun doRequest() {
        val jsonStr = KWLRequestBody().buildJson()
        val body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonStr)
        KWLApi.service.listUrl(body = body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    val data = it?.ANSWERS?.firstOrNull()?.ANS_MSG_HDR
                    val comDatas = it?.ANSWERS?.firstOrNull()?.ANS_COMM_DATA
                    adapter.dataList.clear()
                    adapter.dataList.add(BrokerBean.taiPingYang)
                    adapter.dataList.add(BrokerBean.guoTai)
                    adapter.dataList.add(BrokerBean.dongGuan)
                    // With no answer or no company data, only the three fixed beans remain.
                    comDatas?.forEach {
                        val bean = BrokerBean()
                        bean.isLocal = false
                        bean.channel = "88"
                        bean.name = it.COMPANY_NAME
                        bean.companyId = it.COMPANY_ID
                        // For a TRADE_URL of T and a company id of 12, this gives
                        // T?channel=88&company_id=12&model=h5 followed by the phone parameter.
                        bean.urlTrade = it.TRADE_URL + "?channel=${bean.channel}&company_id=${bean.companyId}&model=h5&phone=15800000000"
                        adapter.dataList.add(bean)
                    }
                    adapter.notifyDataSetChanged()
                }, { Trace.e(it) })
    }

    fun onClickCallPhone(v: View) {
        // Dials the number held in the string resource through the dial helper.
        AndroidUtil.dial(this, getString(service.dzh.R.string.path_password_strike_through))
    }
}
