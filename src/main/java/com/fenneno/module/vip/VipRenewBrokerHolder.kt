/*
 * Row holder typed to BrokerBean that passes superView to RecyclerHolder and keeps view as a
 * private property.
 */
package com.fenneno.module.vip

import android.view.View

import com.fenneno.module.broker.BrokerBean
import com.fenneno.app.adapter.RecyclerHolder

class VipRenewBrokerHolder(private val view: View, superView: View)
    :RecyclerHolder<BrokerBean>(superView){
    override fun setData(view: View, data: BrokerBean, position: Int) {

    }
}
