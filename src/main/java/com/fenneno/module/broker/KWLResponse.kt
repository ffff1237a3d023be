/*
 * Response envelope: an ANSWERS list of bodies whose common data has type T.
 */
package com.fenneno.module.broker

import java.io.Serializable

class KWLResponse<T> : Serializable {
    var ANSWERS: MutableList<KWLResponseBody<T>>? = null
}
