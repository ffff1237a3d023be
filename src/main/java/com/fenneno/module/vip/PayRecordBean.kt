package com.fenneno.module.vip

/**
 * One paid VIP order, shown as it is in the record lists.
 */
class PayRecordBean {
    var type: String? = null
    var out_trade_no: String? = null
    var payment_time: String? = null
    var pay_type: String? = null
}
