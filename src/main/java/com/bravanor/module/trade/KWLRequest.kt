/*
 * Wraps request bodies in a REQUESTS list, which Gson serializes as the outgoing JSON.
 */
package com.bravanor.module.trade

import java.io.Serializable

class KWLRequest : Serializable{
    val REQUESTS = mutableListOf<KWLRequestBody>()
}
