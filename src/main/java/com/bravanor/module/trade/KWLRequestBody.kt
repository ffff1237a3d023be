/*
 * Describes one signed KWL request: buildJson signs the header, wraps this body in a KWLRequest
 * and returns its Gson JSON.
 */
package com.bravanor.module.trade

import com.fenneno.module.util.Encoder

class KWLRequestBody {
    /**协议头(必填)*/
    val REQ_MSG_HDR = mutableMapOf(
            "SERVICE_ID" to "800007A",//服务号
            "SIGN_TYPE" to "MD5",//签名方式
            "VERSION" to VERSION,//版本号
            "SERIAL" to "${System.currentTimeMillis()}${Math.round(Math.random()*10000)}"//流水号
    )
    /**系统数据 (必填)*/
    val REQ_COMM_DATA = mapOf("USER_ID_CLS" to "$CHANNEL")

    fun buildJson(): String {
        var SERIAL = REQ_MSG_HDR.get("SERIAL")
        // The signed string repeats the header values as literals rather than reading them from
        // the map, so a change to REQ_MSG_HDR needs a matching change here.
        var str1 = "SERIAL=$SERIAL&SERVICE_ID=800007A&SIGN_TYPE=MD5&VERSION=$VERSION"
        var str2 = "USER_ID_CLS=$CHANNEL"
        /**系统签名 (必填)*/
        var str = str1 + "&" + str2 + "&key=" + KEY
        var sign = Encoder.md5(str)
        println("sign=$sign")
        // SIGN is added only after signing, so it is not part of the signed string.
        REQ_MSG_HDR.put("SIGN", sign)
        var req = KWLRequest().apply { REQUESTS.add(this@KWLRequestBody) }
        return GSON.toJson(req).apply { System.out.println(this) }
    }
}
