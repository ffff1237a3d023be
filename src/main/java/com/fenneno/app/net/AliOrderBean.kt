/*
 * Carries the server's Alipay order reply; VipPayActivity treats code 200 as meaning result_msg
 * holds a payable order string.
 */
package com.fenneno.app.net

import java.io.Serializable

/**
 * 支付宝充值回调信息实体类
 */
class AliOrderBean : Serializable {
    var result_code: Int? = null
    var result_msg: String? = null
}
