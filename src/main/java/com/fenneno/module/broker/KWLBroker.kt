/*
 * Serializable record of one broker entry: id, name, trade URL and flags, all nullable.
 */
package com.fenneno.module.broker

import java.io.Serializable

class KWLBroker : Serializable {
    var COMPANY_ID: Int? = null
    var COMPANY_NAME: String? = null
    var TRADE_URL: String? = null
    var USER_ID_CLS: String? = null
    var IS_NATIVE_LIST: String? = null
}
