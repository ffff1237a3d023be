/*
 * Holds app settings as two mutable groups: Cfg with boolean feature flags and Api with endpoint
 * addresses. Every field is public and non-final and starts at a default, so any holder of an
 * AppConfig can reassign it.
 */
package com.fenneno.app.net;

public class AppConfig {
    /**
     * Both groups are created eagerly, so api and cfg are non-null on a new AppConfig unless
     * reassigned.
     */
    public Api api = new Api();
    public Cfg cfg = new Cfg();

    public static class Cfg {
    	
        /**
         * 要隐藏交易操作
         */
        public boolean hideTrade = true;
        /**
         * Defaults to false, unlike hideTrade, which starts true.
         */
        public boolean forceUpgrade = false;
    	
    }

    /**
     * Entries come in two forms: complete paths, and ones ending in a slash; check which form a
     * field uses before joining a suffix to it.
     */
    public static class Api {
        public String session = "http://api.stockapp.example/session";                        //站内登录
        public String verification_code = "http://api.stockapp.example/signed/verification_code";        //验证码
        public String access_token = "http://api.stockapp.example/signed/access_token";             //获取身份token
        public String refresh_token = "http://api.stockapp.example/signed/refresh_token";            //刷新身份token
        public String stock_portfolio = "http://api.stockapp.example/signed/portfolio";                //自选股列表
        public String stock_hotspot = "http://api.stockapp.example/hotspot";                        //热点题材/概念
        public String stock_wizard = "http://api.stockapp.example/wizard";                                    //选股向导
        /**
         * The stock_f10_ entries share one host and path prefix, differ only in the last segment,
         * and each ends with a slash.
         */
        public String stock_f10_dazongjiaoyi = "http://stockapp.example/cdn/f10/dazongjiaoyi/";
        public String stock_f10_gongsigaoguan = "http://stockapp.example/cdn/f10/gongsigaoguan/";
        public String stock_f10_gubenjiegou = "http://stockapp.example/cdn/f10/gubenjiegou/";
        public String stock_f10_gudongqingkuang = "http://stockapp.example/cdn/f10/gudongqingkuang/";
        public String stock_f10_longhubangdan = "http://stockapp.example/cdn/f10/longhubangdan/";
        public String stock_f10_zibenyunzuo = "http://stockapp.example/cdn/f10/zibenyunzuo/";
        public String stock_f10_ziliao = "http://stockapp.example/cdn/f10/ziliao/";
        public String stock_f10_jyfx = "http://stockapp.example/cdn/f10/jyfx/";
        public String stock_f10_lrb = "http://stockapp.example/cdn/f10/lrb/";
        public String stock_f10_xjll = "http://stockapp.example/cdn/f10/xjll/";
        public String stock_f10_zcfz = "http://stockapp.example/cdn/f10/zcfz/";
        public String stock_f10_zyzb = "http://stockapp.example/cdn/f10/zyzb/";
        /**
         * Uses a different host from the other stock_ entries and ends with a slash.
         */
        public String stock_market = "http://cdn.stockapp.example/market/";                //指数列表

        /**
         * news_zw is the bare news path with a trailing slash, while the other news_ entries add a
         * two-letter segment and have no trailing slash.
         */
        public String news_zw = "http://api.stockapp.example/news/";                          //综文
        public String news_dp = "http://api.stockapp.example/news/dp";                       //大盘
        public String news_bk = "http://api.stockapp.example/news/bk";                       //版块
        public String news_gg = "http://api.stockapp.example/news/gg";                       //公告
        public String news_yw = "http://api.stockapp.example/news/yw";                       //研报
        public String news_kx = "http://api.stockapp.example/news/kx";                       //快讯
        public String news_nc = "http://api.stockapp.example/news/nc";

        /**
         * news_dl and stock_recommend use a numeric host with an explicit port instead of the
         * named host, and news_dl has no path at all.
         */
        public String news_dl = "http://203.0.113.10:8889";
        public String brokerage_account = "http://api.stockapp.example/brokerage/account";    //券商账户
        public String stock_recommend = "http://203.0.113.10:8889/stock/recommend";

        /**
         * Empty by default, unlike every other entry in Api.
         */
        public String stock_portfolio_default = "";

    }
}
