package com.fenneno.app.wxapi

/**
 * Base64 of the Alipay signing code: decode accepts line breaks, encode writes one line.
 */
object Base64 {

    fun decode(str: String): ByteArray = android.util.Base64.decode(str, android.util.Base64.DEFAULT)

    fun encode(data: ByteArray): String = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)
}
