/*
 * Holds one broker's display data and web trading links, and implements Serializable so an
 * instance can travel in a Bundle or Intent extra. The companion object keeps three shared
 * instances that stay empty until initWith fills them, so a caller must run initWith before
 * reading their names or URLs. The buy, sell and cancel links carry a %s placeholder, under the
 * code or stockcode query key, where a stock code goes.
 */
package com.bravanor.module.trade

import com.fenneno.app.R
import okhttp3.HttpUrl
import java.io.Serializable

class BrokerBean : Serializable {

    /**
     * Account-opening link; initWith sets it for GuoTai and DongGuan only, so TaiPingYang's stays
     * null.
     */
    var urlOpen: String? = null
    var name: String? = null
    /**
     * Drawable resource id, used only while isLocal is true; beans built from the server list
     * leave it null.
     */
    var icon: Int? = null
    var channel: String? = null
    var companyId: Int? = null
    var urlTrade: String? = null
    var urlBuy: String? = null
    var urlSell: String? = null
    var urlCancel: String? = null
    var phone: String? = null

    /**
     * True for the three built-in instances; BrokerListFragment sets it false for server-listed
     * brokers, whose logo is then loaded from assets by name.
     */
    var isLocal = true
    var ad: String? = null
    var numOpen: Long = 0

    companion object {
        /**
         * Readable from anywhere but assignable only inside the companion object, because of the
         * private setter.
         */
        var CHANNEL_GT = "164294"
            private set
        var CHANNEL_TPY = "examplechannel"
            private set
        var CHANNEL_DG = "017370"
            private set

        /**
         * Shared singletons: every list holds these same objects, so each initWith call changes
         * what every holder sees.
         */
        val DongGuan = BrokerBean()
        val TaiPingYang = BrokerBean()
        val GuoTai = BrokerBean()

        // Fills in the built-in brokers' names, icons and web trading links
        fun initWith(mac: String, deviceId: String) {
            val httpUrl = HttpUrl.parse("https://8.dgzq.com.cn/trade/m1/trade/index.html")
            httpUrl?.newBuilder()

            GuoTai.icon = R.drawable.ic_broker_guotai
            GuoTai.channel = CHANNEL_GT
            GuoTai.name = "国泰君安"
            GuoTai.ad = "连续9年获AA监管评级 行业龙头"
            // The channel value goes into the tjrId query parameter by plain string concatenation,
            // with no URL encoding.
            GuoTai.urlTrade = "https://i.gtja.com/evercos/securities/index.html?tjrId=" + GuoTai.channel + "}"
            GuoTai.urlBuy = "https://i.gtja.com/evercos/securities/stock/trade/buy_index.html?tjrId=" + GuoTai.channel + "}&code=%s"
            GuoTai.urlSell = "https://i.gtja.com/evercos/securities/stock/trade/sale_index.html?tjrId=" + GuoTai.channel + "}&code=%s"
            GuoTai.urlCancel = "https://i.gtja.com/evercos/securities/stock/trade/revoke_index.html?tjrId=" + GuoTai.channel + "}&code=%s"
            GuoTai.urlOpen = "https://i.gtja.com/open/account/index.html?tjrId=" + GuoTai.channel + "}"

            TaiPingYang.icon = R.drawable.ic_broker_taipingyang
            TaiPingYang.channel = CHANNEL_TPY
            TaiPingYang.name = "太平洋证券"
            TaiPingYang.ad = "万2.5低佣，上市券商"

            // Unlike the buy, sell and cancel links, this link has no %s placeholder.
            TaiPingYang.urlTrade = "https://mtrade.tpyzq.com/tpyzq/home.html?channel=" + TaiPingYang.channel
            TaiPingYang.urlBuy = "https://mtrade.tpyzq.com/tpyzq/deal3.html?channel=" + TaiPingYang.channel + "}&type=1&stockcode=%s"
            TaiPingYang.urlSell = "https://mtrade.tpyzq.com/tpyzq/deal3.html?channel=" + TaiPingYang.channel + "}&type=2&stockcode=%s"
            TaiPingYang.urlCancel = "https://mtrade.tpyzq.com/tpyzq/cancel.html?channel=" + TaiPingYang.channel + "}&stockcode=%s"

            DongGuan.icon = R.drawable.ic_broker_donguan
            DongGuan.channel = CHANNEL_DG
            DongGuan.name = "东莞证券"
            DongGuan.ad = "国有控股 全国性综合类券商"

            // The mac and deviceId arguments go in as the MAC and CPU query values, and the page
            // route follows "#!" in the fragment, which the browser does not send to the server.
            DongGuan.urlTrade = "https://8.dgzq.com.cn/trade/m1/trade/index.html?&LY=" + DongGuan.channel + "&MAC=" + mac + "&CPU=" + deviceId + "#!/account/login.html"
            DongGuan.urlBuy = "https://8.dgzq.com.cn/trade/m1/trade/index.html?&LY=" + DongGuan.channel + "&MAC=" + mac + "&CPU=" + deviceId + "#!/stock/stockBuy.html?code=%s"
            DongGuan.urlSell = "https://8.dgzq.com.cn/trade/m1/trade/index.html?&LY=" + DongGuan.channel + "&MAC=" + mac + "&CPU=" + deviceId + "#!/stock/stockSell.html?code=%s"
            DongGuan.urlCancel = "https://8.dgzq.com.cn/trade/m1/trade/index.html?&LY=" + DongGuan.channel + "&MAC=" + mac + "&CPU=" + deviceId + "#!/stock/stockCancel.html?code=%s"

            // Here the channel is passed as recommand_id instead of as a trading channel
            // parameter.
            DongGuan.urlOpen = "http://m.dgzq.com.cn/kh/m/open/index.html?recommand_id=" + DongGuan.channel
        }
    }
}
