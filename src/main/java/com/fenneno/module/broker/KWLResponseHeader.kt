/*
 * Status header of an answer: code, level, text, debug text and session, all nullable.
 */
package com.fenneno.module.broker

import java.io.Serializable

class KWLResponseHeader : Serializable {
    var DEBUG_MSG: String? = null
    var MSG_CODE: String? = null
    var MSG_LEVEL: String? = null
    var MSG_TEXT: String? = null
    var SESSION: String? = null
}
