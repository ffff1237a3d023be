/*
 * Copies the three known entries of the map returned by the Alipay SDK's payV2 into read-only
 * properties, and toString renders them as resultStatus={..};memo={..};result={..}.
 */
package com.fenneno.app.wxapi

import android.text.TextUtils

class PayResult internal constructor(rawResult: Map<String, String>) {
    var resultStatus: String? = null
        private set
        get() = field
    var result: String? = null
        private set
        get() = field
    var memo: String? = null
        private set
        get() = field


    /**
     * Keys other than the three are ignored and a missing key leaves its property null; the empty
     * map VipPayActivity builds when no order string arrives gives all nulls, so resultStatus is
     * not "9000" and the payment counts as failed.
     */
    init {
        for (key in rawResult.keys) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult[key]
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult[key]
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult[key]
            }
        }
    }

    override fun toString(): String {
        return ("resultStatus={" + resultStatus + "};memo={"
            + memo + "};result={" + result + "}")
    }

}
