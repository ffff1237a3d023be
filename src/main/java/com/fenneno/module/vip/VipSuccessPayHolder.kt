/*
 * Binds a PayRecordBean to a payment-record row in the same way as VipRenewPayHolder. The four
 * TextViews are found once when the holder is built, and setData fills them with the record's
 * type, out_trade_no, payment_time and pay_type.
 */
package com.fenneno.module.vip

import android.view.View
import android.widget.TextView

import com.fenneno.app.R
import com.fenneno.app.adapter.RecyclerHolder

class VipSuccessPayHolder(private val view: View, superView: View)
    :RecyclerHolder<PayRecordBean>(superView){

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
