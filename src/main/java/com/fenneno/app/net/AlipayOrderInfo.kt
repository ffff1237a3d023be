/*
 * Plain holder of Alipay order parameters; VipPayActivity.getOrderInfo joins the first ten fields
 * as quoted key=value pairs, while sign_type, sign and preSignStr sit apart from that joined text.
 */
package com.fenneno.app.net

class AlipayOrderInfo {
    var partner: String? = null
    var seller_id: String? = null
    var out_trade_no: String? = null
    var subject: String? = null
    var body: String? = null
    var total_fee: String? = null
    var notify_url: String? = null
    var service: String? = null
    var payment_type: String? = null
    var _input_charset: String? = null

    var sign_type: String? = null
    var sign: String? = null
    var preSignStr: String? = null
}
