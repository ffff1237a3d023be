/*
 * Shows a vertical list of forecast reports for the value passed in as "ext.obj", loaded through
 * DzhApi once the view exists. newInstance stores that value in the arguments bundle, onCreate
 * reads it back into obj, and onViewCreated builds the adapter and list and then posts doRequest
 * after 100 ms on mHandler. The request runs on an IO thread and is observed on the main thread,
 * where each item's report date is reformatted and the rows are replaced only when a non-empty
 * list arrives. onDestroyView cancels the subscription and any pending handler posts so neither
 * runs against a destroyed view.
 */
package com.fenneno.module.stock

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.frame.base.BaseFragment
import com.android.frame.util.Trace
import com.fenneno.app.R
import com.fenneno.app.adapter.RecyclerAdapter
import com.fenneno.app.adapter.RecyclerHolder
import com.fenneno.app.utils.PdfUtil
import com.cyvoza.pe.ui.StockNewsFragment
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import service.dzh.DzhApi
import service.dzh.R as DzhR
import service.dzh.model.StockForecastResp
import java.text.ParseException
import java.text.SimpleDateFormat

class StockForecastFragment : BaseFragment() {
    companion object {
        val TAG = StockForecastFragment::class.java.simpleName
        /**
         * The key "ext.obj" must match the one onCreate reads.
         */
        fun newInstance(obj: String): StockForecastFragment {
            val instance = StockForecastFragment()
            val bundle = Bundle()
            bundle.putString("ext.obj", obj)
            instance.arguments = bundle
            return instance
        }
    }

    lateinit var adapter: RecyclerAdapter<StockForecastResp.Data.RepDataGeGuTouZiYanBaoOutPut.ForecastData>
    lateinit var obj: String
    override fun getContainerViewId(): Int = R.layout.fragment_stock_news

    val fmt = SimpleDateFormat("yyyy/MM/dd HH:mm")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        obj = arguments.getString("ext.obj")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory makes a fresh holder for each created row view, and the holder caches its
        // four child views.
        adapter = RecyclerAdapter(baseActivity!!) { _adapter, parent, type ->
            val convertView = _adapter.getView(R.layout.item_stock_forcecast, parent) as View
            object : RecyclerHolder<StockForecastResp.Data.RepDataGeGuTouZiYanBaoOutPut.ForecastData>(convertView) {
                val tvTitle = convertView.findViewById<View>(DzhR.id.tv_title) as TextView
                val tvTime = convertView.findViewById<View>(R.id.tv_time) as TextView
                val tvForm = convertView.findViewById<View>(R.id.tv_form) as TextView
                val ivPdf = convertView.findViewById<View>(R.id.iv_pdf) as ImageView
                override fun setData(view: View, data: StockForecastResp.Data.RepDataGeGuTouZiYanBaoOutPut.ForecastData, position: Int) {
                    tvTitle.text = data.yanBaoBiaoTi
                    tvTime.text = data.baoGaoRiQi
                    tvForm.text = data.yanJiuJiGou
                    // The icon is reset to hidden first because holders are reused, so a recycled
                    // row would otherwise keep the icon of an earlier item that had content.
                    ivPdf.visibility = View.GONE
                    // Any exception while checking the content is logged, and the icon then stays
                    // hidden.
                    try{
                        if(data.yanBaoNeiRong.length!=0){
                            ivPdf.visibility = View.VISIBLE
                        }
                    }catch (e:Exception){
                        Trace.e(e)
                    }
                }
            }
        }
        // The PDF opens only under the same condition that shows the icon, so tapping a row
        // without content does nothing.
        adapter.setOnItemClick { v, p ->
            val data = adapter.getItem(p)
            if (data.yanBaoNeiRong.isNotEmpty()) {
                PdfUtil.loadPdf(activity, data.yanBaoNeiRong)
            }
        }

        val lm = LinearLayoutManager(baseActivity)
        lm.orientation = LinearLayoutManager.VERTICAL
        getView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DividerItemDecoration(baseActivity, DividerItemDecoration.VERTICAL))
        getView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = lm
        getView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The short delay defers the first load until after view setup. onDestroyView removes this
        // callback if it has not run yet.
        mHandler.postDelayed({
            doRequest(true)
        }, 100)
    }

    var page = 1
    private var subscription: Subscription? = null

    override fun onDestroyView() {
        subscription?.unsubscribe()
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    fun doRequest(force: Boolean) {
        // When force is true the request runs even if rows are already loaded. The first call
        // passes true, so it always fetches.
        if (adapter.dataList.isEmpty() || force) {
            subscription = DzhApi.getApi(baseActivity!!.application).getForecast(obj).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ forecasts ->
                        // Reformat report date from yyyyMMddHHmmss to yyyy/MM/dd
                        forecasts?.forEach {
                            try {
                                // Only the date part of the source timestamp is kept. A value that
                                // fails to parse is left as it was and shows raw in the row.
                                it.baoGaoRiQi = SimpleDateFormat("yyyy/MM/dd").format(SimpleDateFormat("yyyyMMddHHmmss").parse(it.baoGaoRiQi))
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        }
                        // A null or empty result leaves the previous rows in place instead of
                        // clearing them.
                        if (forecasts != null && forecasts.size > 0) {
                            adapter.dataList.clear()
                            adapter.dataList.addAll(forecasts)
                            adapter.notifyDataSetChanged()
                        }
                    }, { e ->
                        Trace.e(StockNewsFragment.TAG, e.toString())
                    }, {
                        // This completion handler does not run after an error, so on failure the
                        // empty label keeps whatever visibility it already had.
                        if(adapter.dataList.isEmpty()){
                            view.findViewById<TextView>(R.id.tv_empty)?.visibility = View.VISIBLE
                        }else{
                            view.findViewById<TextView>(R.id.tv_empty)?.visibility = View.GONE
                        }
                    })
        }
    }
}
