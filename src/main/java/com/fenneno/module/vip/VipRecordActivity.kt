/*
 * Shows the user's VIP purchase history. onCreate sets up a RecyclerView whose holders bind each
 * PayRecordBean's type, trade number, payment time and pay type to four TextViews. It then calls
 * PayApi.listOrder with the stored access token. On an ok response the membership end date fills
 * tv_vip_date_until and the records are added to the adapter. A response that is not ok changes
 * nothing, and errors are only logged.
 */
package com.fenneno.module.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.android.frame.util.Trace
import com.fenneno.app.R
import com.fenneno.app.Store
import com.fenneno.app.activity.AbsActivity
import com.fenneno.app.adapter.RecyclerAdapter
import com.fenneno.app.adapter.RecyclerHolder

import kotlinx.android.synthetic.main.activity_vip_record.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VipRecordActivity : AbsActivity() {
    /**
     * Set in onCreate before the request starts, so the subscribe callback can use it.
     */
    lateinit var adapter: RecyclerAdapter<PayRecordBean>
    override fun getDisplayHomeAsUpEnabled(): Boolean = true

    companion object {
        /**
         * A null activity is ignored.
         */
        fun start(ctx: Activity?) {
            ctx?.let {
                ctx.startActivity(Intent(it, VipRecordActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_record)
        title = "VIP会员"
        // The factory runs once per new holder: views are looked up once here, and setData only
        // sets their text.
        adapter = RecyclerAdapter(this, R.layout.item_vip_renew) { adapter, view, parent, viewType ->
            object : RecyclerHolder<PayRecordBean>(view) {
                val tvPayTime = view.findViewById(R.id.tv_pay_time) as TextView
                val tvPayWay = view.findViewById(R.id.tv_pay_way) as TextView
                val tvPayCard = view.findViewById(R.id.tv_pay_card) as TextView
                val tvPayNum = view.findViewById(R.id.tv_pay_num) as TextView

                override fun setData(view: View, data: PayRecordBean, position: Int) {
                    tvPayCard.text = data.type
                    tvPayNum.text = data.out_trade_no
                    tvPayTime.text = data.payment_time
                    tvPayWay.text = data.pay_type
                }
            }
        }

        val layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter

        val user = Store.getStore().getUserInfo(this)
        PayApi.getService().listOrder(user.access_token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.isOk) {
                        // A null end_time shows the label followed by nothing.
                        tv_vip_date_until.text = "" + getString(R.string.tv_vip_date_until) + "" + (result.end_time ?: "")
                        result.message?.let {
                            // Records are added to the adapter's existing list, then every row is
                            // redrawn; a null message leaves the list unchanged.
                            adapter.getDataList().addAll(it)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }, { throwable -> Trace.e(throwable) })
    }
}
