/*
 * Envelope that carries request bodies in REQUESTS; buildJson serializes it.
 */
package com.fenneno.module.broker

import java.io.Serializable

class KWLRequest : Serializable {
    val REQUESTS = mutableListOf<KWLRequestBody>()
}
