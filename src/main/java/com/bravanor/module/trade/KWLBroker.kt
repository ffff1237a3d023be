package com.bravanor.module.trade

import java.io.Serializable

/**
 * Broker entry of the broker list answer
 */
class KWLBroker : Serializable{
    /**券商ID(特有属性)*/
    var COMPANY_ID: Int? = null
    /**券商名称*/
    var COMPANY_NAME: String? = null
    /**是否公共列表(特有属性)*/
    var IS_NATIVE_LIST: String? = null
    /**交易网址*/
    var TRADE_URL: String? = null
    /**用户id类别(特有属性)*/
    var USER_ID_CLS: String? = null
}
