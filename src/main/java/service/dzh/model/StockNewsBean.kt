/*
 * Holds one stock news item as mutable nullable string fields, each null until set.
 */
package service.dzh.model

import java.io.Serializable

/**
 * Implementing Serializable lets instances pass through Java object serialization.
 */
class StockNewsBean : Serializable{
    companion object {
        const val TAG = "StockNewsBean"
    }

    var summary: String? = null
    var id: String? = null
    var stockcode: String? = null
    var title: String? = null
    var otime: String? = null
    var source: String? = null
    var stockname: String? = null
    var img: String? = null
    var type: String? = null
    var url: String? = null
    var content: String? = null
}
