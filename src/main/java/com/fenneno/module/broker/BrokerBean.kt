/*
 * Builds four shared broker records with display data and web entry points, all filled in place by
 * initWith. Each URL takes its channel value when initWith runs, so the CHANNEL_* values must be
 * set before that call, and later changes do not reach URLs already built. Buy and sell URLs, and
 * most cancel URLs, end in a %s slot for a stock code, filled by formatting. Calling initWith
 * again overwrites the same four objects.
 */
package com.fenneno.module.broker

import com.fenneno.app.R
import java.io.Serializable
import okhttp3.HttpUrl

/**
 * Fields start null or at defaults, so an instance has no URLs until initWith fills it.
 */
class BrokerBean : Serializable {
    var channel: String? = null
    var name: String? = null

    //开户
    var urlOpen: String? = null

    var companyId: Int? = null
    var urlTrade: String? = null

    /**
     * Defaults to true; initWith never changes it.
     */
    var isLocal = true

    /**
     * Holds a drawable resource id from R.drawable.
     */
    var icon: Int? = null
    var urlBuy: String? = null
    var urlSell: String? = null
    var urlCancel: String? = null
    var phone: String?=null
    var ad: String? = null
    /**
     * Starts at 0; initWith does not set it.
     */
    var numOpen=0L


    /**
     * These four instances are shared, and initWith changes them in place, so anyone holding a
     * reference sees the new values.
     */
    companion object {
        val taiPingYang=BrokerBean()
        val guoTai = BrokerBean()
        val dongGuan = BrokerBean()
        val HuaBao = BrokerBean()

        /**
         * Read only inside initWith; assign before calling it.
         */
        var CHANNEL_DG = "YOUR_DG_CHANNEL_ID"

         var CHANNEL_GT  = "YOUR_GT_CHANNEL_ID"
         var CHANNEL_TPY = "YOUR_TPY_CHANNEL_ID"

         var CHANNEL_HB="YOUR_HB_CHANNEL_ID"


        /**
         * mac and deviceId are put into dongGuan's URLs exactly as given, with no encoding.
         */
        fun initWith(mac: String, deviceId: String) {
            //------------------------------------GT
            HttpUrl.parse("https://8.dgzq.com.cn/trade/m1/trade/index.html")?.newBuilder()?.let {

            }
            guoTai.icon=R.drawable.ic_broker_guotai
            guoTai.channel= CHANNEL_GT
            guoTai.name = "国泰君安"
            guoTai.ad = "连续9年获AA监管评级 行业龙头"

            // Reads guoTai.channel, which must be assigned first; if set after, the URL would hold
            // "null".
            guoTai.urlTrade = "https://i.gtja.com/evercos/securities/index.html?tjrId=${guoTai.channel}"
            guoTai.urlBuy = "https://i.gtja.com/evercos/securities/stock/trade/buy_index.html?tjrId=${guoTai.channel}&code=%s"
            guoTai.urlSell = "https://i.gtja.com/evercos/securities/stock/trade/sale_index.html?tjrId=${guoTai.channel}&code=%s"
            guoTai.urlCancel = "https://i.gtja.com/evercos/securities/stock/trade/revoke_index.html?tjrId=${guoTai.channel}&code=%s"

            guoTai.urlOpen= "https://i.gtja.com/open/account/index.html?tjrId=${guoTai.channel}"


            //-------------------------------TPY
            taiPingYang.icon=R.drawable.ic_broker_taipingyang
            taiPingYang.channel= CHANNEL_TPY
            taiPingYang.name = "太平洋证券"
            taiPingYang.ad = "佣金2.5低佣，上市券商"
            // taiPingYang never gets urlOpen here, so it stays null and callers must handle that.
            taiPingYang.urlTrade="https://mtrade.tpyzq.com/tpyzq/home.html?channel="+taiPingYang.channel
            //买入
            taiPingYang.urlBuy="https://mtrade.tpyzq.com/tpyzq/deal3.html?channel=${taiPingYang.channel}&type=1&stockcode=%s"
            //卖出
            taiPingYang.urlSell="https://mtrade.tpyzq.com/tpyzq/deal3.html?channel=${taiPingYang.channel}&type=2&stockcode=%s"
            //撤销
            taiPingYang.urlCancel="https://mtrade.tpyzq.com/tpyzq/cancel.html?channel=${taiPingYang.channel}&stockcode=%s"

            //------------------------------DG
            dongGuan.icon=R.drawable.ic_broker_donguan
            dongGuan.channel= CHANNEL_DG
            dongGuan.name = "东莞证券"
            dongGuan.ad = "国有控股 全国性综合类券商"
            // With channel "c1", mac "m" and deviceId "d" this gives
            // "...index.html?&LY=c1&MAC=m&CPU=d#!/account/login.html". The page route sits in the
            // fragment after "#!", so the code slot in the URLs below is inside the fragment too.
            dongGuan.urlTrade="https://8.dgzq.com.cn/trade/m1/trade/index.html?"+"&LY=${dongGuan.channel}&MAC=${mac}&CPU=${deviceId}"+"#!/account/login.html"
            dongGuan.urlBuy="https://8.dgzq.com.cn/trade/m1/trade/index.html?"+"&LY=${dongGuan.channel}&MAC=${mac}&CPU=${deviceId}"+"#!/stock/stockBuy.html?code=%s"
            dongGuan.urlSell="https://8.dgzq.com.cn/trade/m1/trade/index.html?"+"&LY=${dongGuan.channel}&MAC=${mac}&CPU=${deviceId}"+"#!/stock/stockSell.html?code=%s"
            // This URL has no %s, so formatting it with a code leaves it unchanged.
            dongGuan.urlCancel="https://8.dgzq.com.cn/trade/m1/trade/index.html?"+"&LY=${dongGuan.channel}&MAC=${mac}&CPU=${deviceId}"+"#!/stock/stockCancel.html"

            dongGuan.urlOpen="http://m.dgzq.com.cn/kh/m/open/index.html?recommand_id=${dongGuan.channel}"

            //------------------------------HuaBao
            HuaBao.icon=R.drawable.ic_broker_guotai
            HuaBao.channel= CHANNEL_HB
            HuaBao.name = "华宝证券"
            HuaBao.ad = ""
            HuaBao.urlTrade = "https://i.gtja.com/evercos/securities/index.html?tjrId=${HuaBao.channel}"
            HuaBao.urlBuy = "https://i.gtja.com/evercos/securities/stock/trade/buy_index.html?tjrId=${HuaBao.channel}&code=%s"
            HuaBao.urlSell = "https://i.gtja.com/evercos/securities/stock/trade/sale_index.html?tjrId=${HuaBao.channel}&code=%s"
            HuaBao.urlCancel = "https://i.gtja.com/evercos/securities/stock/trade/revoke_index.html?tjrId=${HuaBao.channel}&code=%s"

            HuaBao.urlOpen= "https://i.gtja.com/open/account/index.html?tjrId=${HuaBao.channel}"

        }
    }
}
