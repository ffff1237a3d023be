/*
 * Opens a screen with the activity_vip_renew layout and a back-enabled action bar, launched
 * through the companion start helper. onCreate sets the content view and builds a RecyclerAdapter
 * of BrokerBean holders over item_tab_info views, which it stores in the adapter field.
 */
package com.fenneno.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bravanor.module.trade.BrokerBean
import com.fenneno.app.R
import com.fenneno.app.activity.AbsActivity
import com.fenneno.module.adapter.RecyclerAdapter
import com.fenneno.module.adapter.RecyclerHolder

class VipSuccessActivity : AbsActivity(){
    companion object {
        /**
         * Does nothing when the caller is null.
         */
        fun start(ctx: Activity?) {
            ctx?.startActivity(Intent(ctx,VipSuccessActivity::class.java))
        }
    }
    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return true
    }

    /**
     * Set in onCreate; reading it before then throws.
     */
    lateinit var adapter: RecyclerAdapter<BrokerBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_renew)
        adapter = RecyclerAdapter(this, R.layout.item_tab_info
        ) { adapter, view, parent, viewType ->
            object : RecyclerHolder<BrokerBean>(view) {
                override fun setData(view: View, data: BrokerBean, position: Int) {

                }
            }
        }

    }

}
