/*
 * One answer: a status header plus a payload of caller-chosen type T.
 */
package com.fenneno.module.broker

import java.io.Serializable

class KWLResponseBody<T> : Serializable {
    var ANS_MSG_HDR: KWLResponseHeader? = null
    var ANS_COMM_DATA: T? = null
}
