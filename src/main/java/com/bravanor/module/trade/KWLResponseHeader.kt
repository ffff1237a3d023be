/*
 * Answer message header fields; each stays null when absent from the JSON.
 */
package com.bravanor.module.trade

import java.io.Serializable

class KWLResponseHeader : Serializable{
    var SESSION: String? = null
    var MSG_CODE: String? = null
    var MSG_LEVEL: String? = null
    var MSG_TEXT: String? = null
    var DEBUG_MSG: String? = null
}
