/*
 * Shows brokers in a RecyclerView. onCreate fills the shared BrokerBean instances using the device
 * MAC address and UDID, and it seeds the adapter with those three beans. doRequest rebuilds the
 * list as the same three followed by brokers from the listUrl response. Tapping a row passes that
 * bean to the parent TradeFragment in MODE_TRADE, and the open-account button starts
 * OpenAccountSelectActivity. One subscription field tracks the in-flight request, so a new request
 * or onDestroy cancels the old one.
 */
package com.bravanor.module.trade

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
import com.fenneno.module.broker.OpenAccountSelectActivity
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BrokerListFragment : BaseFragment() {

    /**
     * Created in onCreate; onViewCreated depends on it, which works because a fragment's onCreate
     * always runs before onViewCreated.
     */
    lateinit var adapter: RecyclerAdapter<BrokerBean>

    val brokerList = ArrayList<BrokerBean>()

    /**
     * The pending listUrl call, kept so it can be cancelled.
     */
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The holder factory uses only convertView and ignores the other lambda parameters.
        adapter = RecyclerAdapter<BrokerBean>(baseActivity, R.layout.item_bar_zijin) { _, convertView, _, _ ->
            object : RecyclerHolder<BrokerBean>(convertView) {
                val ivLogo = convertView.findViewById<View>(R.id.label) as ImageView
                val tvName = convertView.findViewById<View>(R.id.tv_name) as TextView
                val tvTrade = convertView.findViewById<View>(R.id.iv_call) as TextView

                override fun setData(view: View, data: BrokerBean, position: Int) {
                    tvName.text = data.name
                    // Server beans have no drawable id, so their logo comes from assets at
                    // brokers/<name>.png, for example brokers/Foo.png for a broker named Foo.
                    if (!data.isLocal) {
                        Glide.with(baseActivity).load(Uri.parse("file:///android_asset/brokers/" + data.name + ".png")).into(ivLogo)
                    } else {
                        Glide.with(baseActivity).load(data.icon).into(ivLogo)
                    }
                }

            }
        }

        val MAC = Utils.getMacAddress()
        val CPU = Utils.getUDID(baseActivity)
        // This runs on every fragment creation and overwrites the shared beans' links with the
        // current MAC and UDID.
        BrokerBean.initWith(MAC, CPU)

        // Clearing first keeps a re-created fragment from listing the built-in brokers twice.
        adapter.dataList.clear()
        adapter.dataList.add(BrokerBean.TaiPingYang)
        adapter.dataList.add(BrokerBean.GuoTai)
        adapter.dataList.add(BrokerBean.DongGuan)

        adapter.notifyDataSetChanged()
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_trade
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView().findViewById<RecyclerView>(R.id.lv_broker).adapter = adapter

        val parent = parentFragment
        // Safe cast: if the parent is not a TradeFragment, a row click does nothing.
        val tradeFragment = parent as? TradeFragment
        adapter.setOnItemClick { v, position ->
            val bean = adapter.dataList[position]
            tradeFragment?.loadState(TradeFragment.MODE_TRADE, "", bean)
        }

        // The !! makes this throw if baseActivity is null at this point.
        val linearLayoutManager = LinearLayoutManager(baseActivity!!)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        getView().findViewById<RecyclerView>(R.id.lv_broker).layoutManager = linearLayoutManager
        getView().findViewById<RecyclerView>(R.id.lv_broker).adapter = adapter

        getView().findViewById<Button>(R.id.btn_kaihu).setOnClickListener {
            OpenAccountSelectActivity.start(baseActivity)
        }
    }

    override fun doRequest() {
        val json = KWLRequestBody().buildJson()
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json)
        // Cancels any earlier request so that only the newest response updates the list.
        subscription?.unsubscribe()
        subscription = KWLApi.service
                .listUrl(body = requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only the first answer is read; a null response or an empty ANSWERS list
                    // leaves COMM_DATA null, so only the three built-in brokers remain.
                    val answer = it?.ANSWERS?.firstOrNull()
                    val HDR = answer?.ANS_MSG_HDR
                    val COMM_DATA = answer?.ANS_COMM_DATA
                    // The list is rebuilt from scratch with the built-in brokers first, so server
                    // brokers always follow them.
                    adapter.dataList.clear()
                    adapter.dataList.add(BrokerBean.TaiPingYang)
                    adapter.dataList.add(BrokerBean.GuoTai)
                    adapter.dataList.add(BrokerBean.DongGuan)
                    COMM_DATA?.forEach {
                        val bean = BrokerBean()
                        bean.isLocal = false
                        bean.channel = "88"
                        bean.name = it.COMPANY_NAME
                        bean.companyId = it.COMPANY_ID
                        bean.urlTrade = it.TRADE_URL + "?channel=" + bean.channel + "&company_id=" + bean.companyId + "&model=h5&phone=15800000000"
                        adapter.dataList.add(bean)
                    }
                    adapter.notifyDataSetChanged()
                }, {
                    // On error the failure is only logged, and the list keeps its previous
                    // contents.
                    Trace.e(it)
                })
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that a late response cannot reach the adapter.
        subscription?.unsubscribe()
        subscription = null
        super.onDestroy()
    }
}
