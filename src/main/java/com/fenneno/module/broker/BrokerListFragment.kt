/*
 * Shows a vertical list of brokers: three built-in BrokerBean entries are seeded in onCreate, and
 * remote entries fetched by doRequest follow them. onCreate must run before onViewCreated, because
 * the lateinit adapter is created there. doRequest posts a JSON body through KWLApi on the io
 * scheduler and handles the reply on the main thread, rebuilding the adapter list each time. A
 * single subscription is kept and cancelled on each new request and in onDestroy. Tapping a row
 * passes its BrokerBean to the parent TradeFragment.
 */
package com.fenneno.module.broker

import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.android.frame.base.BaseFragment
import com.android.frame.util.Trace
import com.android.frame.util.Utils
import com.bumptech.glide.Glide
import com.fenneno.app.R
import com.fenneno.app.adapter.RecyclerAdapter
import com.fenneno.app.adapter.RecyclerHolder

import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Subscription

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BrokerListFragment: BaseFragment() {
    override fun getContainerViewId(): Int {
        return R.layout.fragment_trade_broker_list
    }

    val brokerList = ArrayList<BrokerBean>()
    lateinit var adapter: RecyclerAdapter<BrokerBean>
    /**
     * Holds the pending listUrl call so that a repeat doRequest or onDestroy can cancel it before
     * a stale reply rewrites the list.
     */
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = RecyclerAdapter<BrokerBean>(baseActivity, R.layout.item_broker_trade) { adapter, view, parent, viewType ->
            BrokerHolder(view)
        }
        // The device MAC address and UDID go to BrokerBean.initWith before any built-in entry is
        // read from BrokerBean.
        val MAC = Utils.getMacAddress()
        val CPU = Utils.getUDID(baseActivity)
        BrokerBean.initWith(MAC, CPU)
        // built-in brokers are always listed first
        adapter.dataList.clear()
        adapter.dataList.add(BrokerBean.taiPingYang)
        adapter.dataList.add(BrokerBean.guoTai)
        adapter.dataList.add(BrokerBean.dongGuan)
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<RecyclerView>(R.id.lv_broker).adapter = adapter


        val parentFragment = parentFragment
        // as? yields null when the parent is not a TradeFragment, so the safe call in the click
        // handler then does nothing.
        val tradeFragment = parentFragment as? TradeFragment
        adapter.setOnItemClick { v, position ->
            val data = adapter.dataList[position]
            tradeFragment?.loadState(TradeFragment.MODE_TRADE,"",data)
        }

        val layoutManager = LinearLayoutManager(baseActivity!!)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        getView()!!.findViewById<RecyclerView>(R.id.lv_broker).layoutManager = layoutManager

        getView()!!.findViewById<RecyclerView>(R.id.lv_broker).adapter = adapter

        getView()!!.findViewById<Button>(R.id.btn_kaihu).setOnClickListener {
            BrokerOpenActivity.start(baseActivity)
        }
        doRequest()

    }

    override fun doRequest() {
        val kwlRequestBody = KWLRequestBody()
        val jsonStr = kwlRequestBody.buildJson()
        val mediaType = MediaType.parse("application/json; charset=UTF-8")
        val requestBody = RequestBody.create(mediaType, jsonStr)
        // Cancels any earlier request so that only the newest reply updates the adapter.
        subscription?.unsubscribe()
        subscription = KWLApi.service.listUrl(body = requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only the first answer is read; a null reply or an empty ANSWERS list leaves
                    // data null, so the list falls back to just the three built-ins.
                    val root = it?.ANSWERS?.firstOrNull()
                    root?.ANS_MSG_HDR
                    val data = root?.ANS_COMM_DATA
                    // Clearing and re-adding the built-ins makes each reply replace the list
                    // rather than append to it; for example, two remote companies give five rows.
                    adapter.dataList.clear()
                    adapter.dataList.add(BrokerBean.taiPingYang)
                    adapter.dataList.add(BrokerBean.guoTai)
                    adapter.dataList.add(BrokerBean.dongGuan)
                    data?.forEach {
                        val bean = BrokerBean()
                        bean.isLocal = false
                        // Each remote entry gets channel "88", which is also written into its
                        // trade URL query.
                        bean.channel = "88"
                        bean.name = it.COMPANY_NAME
                        bean.companyId = it.COMPANY_ID
                        // Appends channel, company_id, model and phone as query parameters to
                        // TRADE_URL as received.
                        bean.urlTrade = "${it.TRADE_URL}?channel=${bean.channel}&company_id=${bean.companyId}&model=h5&phone=15800000000"
                        adapter.dataList.add(bean)
                    }
                    adapter.notifyDataSetChanged()
                },{
                    // Errors are only logged, so the list keeps whatever it last showed.
                    Trace.e(it)
                })
    }

    override fun onDestroy() {
        // Unsubscribing before super.onDestroy stops a late reply from touching the adapter after
        // the fragment is gone.
        subscription?.unsubscribe()
        subscription = null
        super.onDestroy()
    }

    /**
     * Declared inner so that setData can reach baseActivity for Glide.
     */
    private inner class BrokerHolder(view: View) : RecyclerHolder<BrokerBean>(view) {

        val ivLogo: ImageView
        val tvName: TextView
        val tvTrade: TextView

        init {

            ivLogo = view.findViewById(R.id.iv_logo) as ImageView
            tvName = view.findViewById(R.id.tv_name) as TextView
            tvTrade = view.findViewById(R.id.tv_trade) as TextView

        }

        override fun setData(view: View, data: BrokerBean, position: Int) {
            tvName.text = data.name
            if (!data.isLocal) Glide.with(baseActivity).load(Uri.parse("file:///android_asset/brokers/${data.name}.png")).into(ivLogo) else Glide.with(baseActivity).load(data.icon).into(ivLogo)
        }
    }
}
