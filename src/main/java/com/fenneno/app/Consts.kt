/*
 * Shared intent-extra keys, the channel id, web addresses built from it at compile time, and a
 * refresh rate.
 */
package com.fenneno.app

object Consts {

    const val EXTRA_NAME = "ext.name"
    const val EXTRA_DATA = "ext.data"
    const val EXTRA_LIST = "ext.list"
    const val EXTRA_MAP = "ext.map"
    const val EXTRA_OBJ = "ext.obj"

    /**
     * Appended to both the account-opening and trade addresses, so one change updates both.
     */
    const val CHANNEL_ID = "017370"

    const val URL_OPEN_ACCOUNT = "http://m.dgzq.com.cn/kh/m/open/index.html?recommand_id=" + CHANNEL_ID
    const val URL_PAY = "http://pay.shop.example/"
    const val URL_TRADE = "https://8.dgzq.com.cn/trade/m1/trade/index.html?&LY=" + CHANNEL_ID + "#!/account/index.html"

    const val RATE_REFRESH_USER = 10000

}
