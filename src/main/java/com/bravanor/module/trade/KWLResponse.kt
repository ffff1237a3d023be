/*
 * Gson target for a KWL answer, holding a list of answer bodies.
 */
package com.bravanor.module.trade

import java.io.Serializable

class KWLResponse<T> : Serializable{
    var ANSWERS: List<KWLResponseBody<T>>? = null
}
