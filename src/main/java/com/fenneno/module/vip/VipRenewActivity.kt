/*
 * Shows the VIP membership screen with its end time and payment history. The user's access token
 * from Store is sent to PayApi.listOrder on an IO thread, and the reply is switched to the main
 * thread because it updates views. An ok reply sets the end-time label and appends its records to
 * a RecyclerAdapter whose rows VipRenewPayHolder binds. The pay button moves on to VipPayActivity.
 */
package com.fenneno.module.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.android.frame.util.Trace
import com.fenneno.app.R
import com.fenneno.app.Store
import com.fenneno.app.activity.AbsActivity
import com.fenneno.app.adapter.RecyclerAdapter

import kotlinx.android.synthetic.main.activity_vip_renew.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** VIP续费 */
class VipRenewActivity: AbsActivity() {

    companion object {
        fun start(ctx: Activity?){
            ctx?.startActivity(Intent(ctx, VipRenewActivity::class.java))
        }
    }
    override fun getDisplayHomeAsUpEnabled(): Boolean = true

    lateinit var adapter: RecyclerAdapter<PayRecordBean>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_renew)
        title = "VIP会员"
        // finish() follows the start call, so leaving the payment screen does not come back to
        // this one.
        btn_pay.setOnClickListener{
            VipPayActivity.start(this)
            finish()
        }
        adapter = RecyclerAdapter<PayRecordBean>(this,R.layout.item_vip_renew,{_,view,_,_-> VipRenewPayHolder(view, view)})
        var layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter
        var user = Store.getStore().getUserInfo(this)
        PayApi.getService().listOrder(user.access_token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isOk()){
                        var endTime = it.end_time ?: ""
                        // A value of 10 or more characters is cut to its first 10, so a
                        // 19-character value shows characters 0 to 9; shorter or empty values are
                        // shown unchanged.
                        tv_vip_date_until.text = getString(R.string.tv_vip_date_until)+ if (!TextUtils.isEmpty(endTime) && endTime.length >= 10) endTime.substring(0,10) else endTime

                        // A null list leaves the adapter as it is, and records are appended to any
                        // rows already present.
                        it.message?.let {
                            adapter.dataList.addAll(it)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }, {Trace.e(it)})

    }
}
