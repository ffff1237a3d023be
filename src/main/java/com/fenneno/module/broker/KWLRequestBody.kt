/*
 * Builds one signed request, with a header holding the service id, sign type, version and a
 * serial, plus channel data. buildJson computes an MD5 sign, puts it into the header, wraps the
 * body in KWLRequest and serializes it.
 */
package com.fenneno.module.broker

import com.fenneno.module.util.Encoder

class KWLRequestBody {

    val REQ_MSG_HDR = mutableMapOf("SERVICE_ID" to "800007A", "SIGN_TYPE" to "MD5",
            "VERSION" to VERSION,
            "SERIAL" to (""+System.currentTimeMillis()+Math.round(Math.random()*10000)))

    val REQ_COMM_DATA = mapOf("USER_ID_CLS" to "" + CHANNEL)

    fun buildJson(): String {
        val SERIAL = REQ_MSG_HDR["SERIAL"]
        // The sign input repeats the header and common-data values by hand, so changing either map
        // without editing this string breaks the signature.
        val str = "SERIAL=${SERIAL}&SERVICE_ID=800007A&SIGN_TYPE=MD5&VERSION=$VERSION&USER_ID_CLS=$CHANNEL&key=$KEY"
        val sign = Encoder.md5(str)
        println("sign=$sign")
        REQ_MSG_HDR["SIGN"] = sign
        val req = KWLRequest()
        req.REQUESTS.add(this)
        var json = GSON.toJson(req)
        println(json)
        return json
    }
}
