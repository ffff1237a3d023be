/*
 * Shows a scrollable list of news items for the stock identified by obj, fetched through DzhApi,
 * and opens WebDataActivity when an item is tapped. newInstance stores name and obj as arguments,
 * and onCreate reads them back. onViewCreated builds the adapter and list, then schedules the
 * first doRequest. doRequest loads data on an IO thread, hands results to the main thread for the
 * adapter, and toggles the empty message. onDestroyView cancels any pending work.
 */
package com.cyvoza.pe.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.android.frame.base.BaseFragment
import com.android.frame.util.Trace
import com.fenneno.app.R
import com.fenneno.app.activity.WebDataActivity
import com.fenneno.app.adapter.RecyclerAdapter
import com.fenneno.app.adapter.RecyclerHolder

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.fragment_stock_news.*

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import service.dzh.DzhApi
import service.dzh.model.StockNewsBean

class StockNewsFragment : BaseFragment() {

    lateinit var adapter: RecyclerAdapter<StockNewsBean>
    val fmt = SimpleDateFormat("yyyy/MM/dd HH:mm")
    var name = ""
    var obj = ""
    var page = 1
    private var subscription: Subscription? = null

    override fun getContainerViewId(): Int {
        return R.layout.fragment_stock_news
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones newInstance writes, or the lookups find nothing.
        name = arguments.getString("ext.name")
        obj = arguments.getString("ext.obj")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = RecyclerAdapter(getBaseActivity()!!) { _adapter, parent, type ->
            val convertView = _adapter.getView(R.layout.item_stock_news, parent) as View
            object : RecyclerHolder<StockNewsBean>(convertView) {
                val tvTitle = convertView.findViewById(service.dzh.R.id.tv_title) as TextView
                val tvTime = convertView.findViewById(R.id.tv_time) as TextView
                val tvForm = convertView.findViewById(R.id.tv_form) as TextView
                override fun setData(view: View, data: StockNewsBean, position: Int) {
                    tvTitle.text = data.title
                    val strDate = data.otime
                    tvTime.text = strDate
                    tvForm.text = data.source
                }

            }
        }
        adapter.onItemClick = { v, i ->
            val bean = adapter.getItem(i)
            WebDataActivity.start(getBaseActivity() as Context, bean, name, obj)
        }
        val layoutManager = LinearLayoutManager(getBaseActivity() as Context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recycler_view.addItemDecoration(DividerItemDecoration(getBaseActivity() as Context, DividerItemDecoration.VERTICAL))
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter
        // The first load runs 100 ms after the view is built, with force set so it runs even if
        // the adapter already holds data. onDestroyView removes this callback if the view goes
        // away first.
        mHandler.postDelayed({
            doRequest(true)
        }, 100)
    }

    override fun onDestroyView() {
        // Cancelling the subscription and pending handler messages keeps a late response or a
        // delayed request from touching views that no longer exist.
        subscription?.unsubscribe()
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    fun doRequest(force: Boolean) {
        // Without force, a request runs only while the list is empty.
        if (adapter.dataList.isEmpty() || force) {
            // The start index is one past the current item count, so an empty list asks for items
            // 1 to 50.
            var start = adapter.dataList.size + 1
            subscription = DzhApi.getService(getBaseActivity()!!.application)
                    .getNews(obj, start, 50)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ dzhNewsInfos ->
                        if (dzhNewsInfos != null) {
                            if (dzhNewsInfos.Err == 0) {
                                // On a zero error code, the response replaces the whole list
                                // rather than adding to it.
                                adapter.dataList.clear()
                                var list = dzhNewsInfos.Data.RepDataMobileNews
                                adapter.dataList = list
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }, { tr ->
                        Trace.e(TAG, tr.toString())
                    }, {
                        // In RxJava this completion callback runs only when the stream finishes
                        // without error, so the empty message changes only after a successful
                        // request.
                        if (adapter.dataList.isEmpty()) {
                            tv_empty?.visibility = View.VISIBLE
                        } else {
                            tv_empty?.visibility = View.GONE
                        }
                    })
        }
    }

    companion object {
        val TAG = StockNewsFragment::class.java.simpleName
        /**
         * onCreate reads back the keys written here, so both places must use the same strings.
         */
        fun newInstance(name: String, obj: String): StockNewsFragment {
            val fragment = StockNewsFragment()
            val bundle = Bundle()
            bundle.putString("ext.name", name)
            bundle.putString("ext.obj", obj)
            fragment.arguments = bundle
            return fragment
        }
    }
}
