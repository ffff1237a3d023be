/*
 * Shows a tappable list of brokerages for opening a securities account and sends each tap to the
 * matching account-opening screen. onCreate fills the adapter with three shared local BrokerBean
 * entries. It then requests open counts through StockApi and writes them into those same shared
 * objects. After 100 ms, doRequest rebuilds the list with the three local entries first and
 * appends remote brokers from KWLApi. BrokerHolder shows counts and ads only for local entries,
 * and it loads each logo from a bundled asset or from the entry's icon.
 */
package com.fenneno.module.broker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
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
import com.fenneno.app.R
import com.fenneno.app.activity.AbsActivity
import com.fenneno.app.activity.WebActivity
import com.fenneno.app.adapter.RecyclerAdapter
import com.fenneno.app.adapter.RecyclerHolder
import com.fenneno.app.bean.BizInfo
import com.fenneno.app.net.StockApi

import kotlinx.android.synthetic.main.activity_broker_open.*

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BrokerOpenActivity : AbsActivity() {
    lateinit var adapter: RecyclerAdapter<BrokerBean>
    val brokerList = ArrayList<BrokerBean>()
    /**
     * Created while the activity is being constructed on the main thread, so posted work runs on
     * the main looper; it is used only to defer doRequest.
     */
    val mHandler = Handler()
    /**
     * Kept so that onDestroy can cancel the open-count request if it is still pending.
     */
    private var kaihuSubscription: Subscription? = null

    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return true
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, BrokerOpenActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker_open)
        title = "证券开户"

        // Every row of item_broker_open is bound through a BrokerHolder created by this factory.
        adapter = RecyclerAdapter(this, R.layout.item_broker_open, { adapter, view, parent, viewType ->
            BrokerHolder(view)
        })
        // The device identifiers reach BrokerBean.initWith before its shared entries are read and
        // added below.
        var MAC = Utils.getMacAddress()
        var CPU = Utils.getUDID(this)
        BrokerBean.initWith(MAC, CPU)
        // Clearing first leaves exactly the three shared entries, whatever dataList held before.
        adapter.dataList.clear()
        adapter.dataList.add(BrokerBean.taiPingYang)
        adapter.dataList.add(BrokerBean.guoTai)
        adapter.dataList.add(BrokerBean.dongGuan)
        adapter.notifyDataSetChanged()
        lv_broker.adapter = adapter
        // Remote entries open the SDK web flow, and local entries are routed by channel.
        adapter.setOnItemClick { v, position ->
            val data = adapter.dataList[position]
            if (!data.isLocal) {
                // URL_OPEN_KWL holds a %d and then a %s, so companyId must be an integer type or
                // String.format throws; e.g. id 12 and name X give ...company=12&company_name=X.
                val format = String.format(URL_OPEN_KWL, data.companyId, data.name)
                KwlOpenActivity.show(this, format, "手机开户")
            } else {
                when {
                    data.channel == BrokerBean.CHANNEL_TPY -> {
                        // Starts the account-opening MainActivity with type 1, a fixed channel
                        // extra and the close-tip flag set.
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra(MainActivity.CRHParam.TYPE.getName(), 1)
                        intent.putExtra(MainActivity.CRHParam.CHANNEL.getName(), "wanghoukeji")
                        intent.putExtra(MainActivity.CRHParam.IS_SHOW_CLOSE_TIP.getName(), true)
                        startActivity(intent)
                    }
                    data.channel == BrokerBean.CHANNEL_HB -> {
                    }
                    else -> {
                        // Local entries on any other channel open their urlOpen page in
                        // WebActivity, titled with the broker name.
                        WebActivity.startOpenAccount(this, data.name, data.urlOpen)
                    }
                }
            }
        }
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        lv_broker.setLayoutManager(manager)
        lv_broker.adapter = adapter
        // The open-count request runs on the io scheduler and delivers its result on the main
        // thread; a response that is not ok is ignored, and errors are only logged.
        kaihuSubscription = StockApi.apiService(application)
                .kaihuInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ listOmResp ->
                    if (listOmResp.isOk) {
                        val data = listOmResp.data
                        // setData mutates the same BrokerBean objects that the list already holds,
                        // so a notify is enough to redraw their counts.
                        setData(data)
                        adapter.notifyDataSetChanged()
                    }
                }, { Trace.e(it) })

        // Defers the broker listing by 100 ms instead of running it synchronously within onCreate.
        mHandler.postDelayed({
            doRequest()
        }, 100)
    }

    override fun onDestroy() {
        // Cancels the count callback so that it cannot touch the adapter after the activity is
        // destroyed.
        kaihuSubscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Matches each BizInfo by its _id against three fixed names and copies hits into the matching
     * shared entry; unknown ids are skipped, and for a repeated id the last one wins.
     */
    private fun setData(data: List<BizInfo>) {
        for (bizInfo in data) {
            if (bizInfo._id == "太平洋证券") {
                BrokerBean.taiPingYang.numOpen = bizInfo.hits
            } else if (bizInfo._id == "东莞证券") {
                BrokerBean.dongGuan.numOpen = bizInfo.hits
            } else if (bizInfo._id == "国泰君安") {
                BrokerBean.guoTai.numOpen = bizInfo.hits
            }
        }
    }

    override fun doRequest() {
        // KWLRequestBody builds the JSON, which is posted with a UTF-8 JSON media type.
        val jsonStr = KWLRequestBody().buildJson()
        val body = RequestBody
                .create(MediaType.parse("application/json; charset=UTF-8"), jsonStr)
        KWLApi.service.listUrl(body = body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    val responseBody = response?.ANSWERS?.firstOrNull()
                    responseBody?.ANS_MSG_HDR
                    // Only the first answer's ANS_COMM_DATA is used.
                    val data = responseBody?.ANS_COMM_DATA
                    // The list is rebuilt from scratch on each response, so the local entries
                    // always come first and repeated calls do not duplicate rows.
                    adapter.dataList.clear()
                    adapter.dataList.add(BrokerBean.taiPingYang)
                    adapter.dataList.add(BrokerBean.guoTai)
                    adapter.dataList.add(BrokerBean.dongGuan)
                    // When data is null, the list keeps only the three local entries.
                    data?.forEach {
                        val bean = BrokerBean();
                        bean.isLocal = false
                        // "88" is the same value as the CHANNEL constant used in URL_OPEN_KWL.
                        bean.channel = "88"
                        bean.name = it.COMPANY_NAME
                        bean.companyId = it.COMPANY_ID
                        // With TRADE_URL t and company id 5, this gives
                        // t?channel=88&company_id=5&model=h5 plus the fixed phone parameter.
                        bean.urlTrade = "${it.TRADE_URL}?channel=${bean.channel}&company_id=${bean.companyId}&model=h5&phone=15800000000"
                        adapter.dataList.add(bean)
                    }
                    adapter.notifyDataSetChanged()


                }, {
                    // On failure the error is logged, and the list stays as it was.
                    Trace.e(it)
                })

    }


    /**
     * Looks up the row's child views once, when the holder is created.
     */
    private inner class BrokerHolder(itemView: View) : RecyclerHolder<BrokerBean>(itemView) {
        val llItem: LinearLayout
        val ivLogo: ImageView
        val tvName: TextView
        val ivCall: ImageView
        val tvAd: TextView
        val tvNum: TextView
        val tvOpen: TextView

        init {
            llItem = convertView.findViewById(R.id.ll_item)
            ivLogo = convertView.findViewById(R.id.iv_logo)
            tvName = convertView.findViewById(R.id.tv_name)
            ivCall = convertView.findViewById(R.id.iv_call)
            tvAd = convertView.findViewById(R.id.tv_ad)
            tvNum = convertView.findViewById(R.id.tv_num)
            tvOpen = convertView.findViewById(R.id.tv_open)
        }

        override fun setData(view: View, data: BrokerBean, position: Int) {
            tvName.text = data.name
            // The count text is formatted even for remote rows, which then hide it.
            tvNum.text = getString(R.string.num_open_account, data.numOpen)
            tvAd.text = data.ad
            if (!data.isLocal) {
                tvNum.visibility = View.GONE
                tvAd.visibility = View.GONE
                Glide.with(this@BrokerOpenActivity).load(Uri.parse("file:///android_asset/brokers/${data.name}.png")).into(ivLogo)
            } else {
                tvNum.visibility = View.VISIBLE
                tvAd.visibility = View.VISIBLE

                // Local entries load their logo from the icon field and show both the count and
                // the ad.
                Glide.with(this@BrokerOpenActivity)
                        .load(data.icon)
                        .into(ivLogo)
            }

        }

    }

    fun onClickCallPhone(v: View) {
        // Dials the call-center number held in the phone_call_center string resource.
        AndroidUtil.dial(this, getString(R.string.phone_call_center));
    }
}
