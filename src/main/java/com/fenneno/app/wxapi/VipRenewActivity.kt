/*
 * Shows a vertical list with dividers in the activity_vip_record layout and sends the user on to
 * payment. onCreate first builds a RecyclerAdapter that creates a BrokerBean holder for each
 * item_tab_info view. It then wires the pay button and gives the RecyclerView a vertical
 * LinearLayoutManager, a divider decoration and that adapter. Pressing pay opens VipPayActivity
 * and closes this screen.
 */
package com.fenneno.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button

import com.bravanor.module.trade.BrokerBean
import com.fenneno.app.R
import com.fenneno.app.activity.AbsActivity
import com.fenneno.module.adapter.RecyclerAdapter
import com.fenneno.module.adapter.RecyclerHolder

class VipRenewActivity : AbsActivity() {
    companion object {
        /**
         * With a null caller the safe call skips startActivity, so nothing is launched.
         */
        fun start(ctx: Activity?) {
            ctx?.startActivity(Intent(ctx,VipRenewActivity::class.java))
        }
    }
    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return true
    }

    /**
     * Assigned in onCreate; reading it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: RecyclerAdapter<BrokerBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_record)

        adapter = RecyclerAdapter(this, R.layout.item_tab_info
        ) { adapter, view, parent, viewType ->
            object : RecyclerHolder<BrokerBean>(view) {
                override fun setData(view: View, data: BrokerBean, position: Int) {

                }
            }
        }
        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            VipPayActivity.start(this)
            // Finishing right after the launch removes this screen from the task.
            finish()
        }
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val decoration = DividerItemDecoration(this,DividerItemDecoration.VERTICAL)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

}
