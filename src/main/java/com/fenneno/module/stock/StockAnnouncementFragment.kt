/*
 * Shows a list of stock announcements for the string passed in the fragment's arguments, fetched
 * through DzhApi and drawn in a RecyclerView with StockAnnouncementHolder rows. newInstance stores
 * that string under "ext.obj" and onCreate reads it back into obj. onViewCreated builds the
 * adapter and list, then posts a request 100 ms later. The request runs on an io thread and
 * replaces the adapter's contents on the main thread. onDestroyView cancels the pending post and
 * clears subscriptions, so no callback reaches the destroyed view.
 */
package com.fenneno.module.stock

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.android.frame.base.BaseFragment
import com.android.frame.util.Trace
import com.fenneno.app.R
import com.fenneno.app.adapter.RecyclerAdapter
import com.fenneno.app.utils.PdfUtil
import com.cyvoza.pe.ui.StockNewsFragment

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.fragment_stock_news.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import service.dzh.DzhApi
import service.dzh.model.StockAnnouncemtBean

class StockAnnouncementFragment : BaseFragment() {
    companion object {
        val TAG = StockAnnouncementFragment::class.java.simpleName
        fun newInstance(obj: String): StockAnnouncementFragment {
            return StockAnnouncementFragment().apply {
                arguments = Bundle().apply {
                    putString("ext.obj", obj)
                }
            }
        }
    }


    override fun getContainerViewId(): Int {
        return R.layout.fragment_stock_news
    }

    lateinit var adapter: RecyclerAdapter<StockAnnouncemtBean>
    lateinit var obj: String

    val fmt = SimpleDateFormat("yyyy/MM/dd HH:mm")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the key written by newInstance, so the fragment must be created through that
        // factory.
        obj = arguments.getString("ext.obj")
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory inflates the row layout for each new row and wraps it in a
        // StockAnnouncementHolder, which binds the bean's fields.
        adapter = RecyclerAdapter<StockAnnouncemtBean>(baseActivity!!, { _adapter, parent, _ ->
            val convertView = _adapter.getView(R.layout.item_stock_forcecast, parent) as View

            StockAnnouncementHolder(convertView)
        })

        adapter.setOnItemClick({ v, pos ->
            val data = adapter
                    .getItem(pos) as StockAnnouncemtBean
            // Only rows with a nonempty Context open a PDF; this matches the holder, which hides
            // the PDF icon for those rows.
            if (data.Context.isNotEmpty()) {
                PdfUtil.loadPdf(activity, data.Context)
            }
        })

        val layoutManager = LinearLayoutManager(baseActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        recycler_view.addItemDecoration(DividerItemDecoration(baseActivity, LinearLayoutManager.VERTICAL))
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter

        // The post goes through mHandler, so onDestroyView can remove it if the view is torn down
        // before it runs.
        mHandler.postDelayed(requestRunnable, 100)
    }

    override fun onDestroyView() {
        mHandler.removeCallbacks(requestRunnable)
        subscriptions.clear()
        super.onDestroyView()
    }

    /**
     * Passes true so the request runs even when the adapter already holds data.
     */
    private val requestRunnable = Runnable { doRequest(true) }

    private val subscriptions = CompositeSubscription()

    var page = 1

    fun doRequest(force: Boolean) {
        // Without force, a list that already has items is not fetched again.
        if (adapter.dataList.isEmpty() || force) {
            // Start is a one-based offset: an empty list asks from 1, a list of 50 items asks from
            // 51, with 50 items per call.
            val start = adapter.dataList.size + 1
            val dzhApi = DzhApi.getApi(baseActivity!!.application)

            subscriptions.add(dzhApi.getAnnouncemt(obj, start, 50)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ items ->
                        if (items != null) {
                            // The list is cleared before the new items are set, so each response
                            // replaces the rows rather than adding to them.
                            adapter.dataList.clear()
                            adapter.setDataList(items)
                            adapter.notifyDataSetChanged()
                        }
                    }, { it ->
                        Trace.e(StockNewsFragment.TAG, it.toString())
                    }, {
                        // Runs only on completion, not on error, and then shows tv_empty when
                        // nothing was loaded; the ?. skips this when the view is absent.
                        if (adapter.dataList.isEmpty()) {
                            tv_empty?.visibility = View.VISIBLE
                        } else {
                            tv_empty?.visibility = View.GONE
                        }
                    }))
        }
    }
}
