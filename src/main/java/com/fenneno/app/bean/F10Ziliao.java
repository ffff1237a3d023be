/*
 * Serializable response for one stock that combines lists and single objects of the static nested
 * classes below. Most values are Strings, but YingLiYuCe carries its two forecast figures as
 * floats.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.List;

public class F10Ziliao implements Serializable {
    public String stock;
    public List<YingLiYuCe> yingliyuce;
    public List<DaShiTiXing> dashitixing;
    /**
     * Reuses F10XianShouJieJinBean rows, so the same date and two share fields apply here.
     */
    public List<F10XianShouJieJinBean> jieshoujiejin;
    public GongSiJianJie gongsijianjie;
    public ZhuYaoZhiBiao zhuyaozhibiao;


    public static class YingLiYuCe implements Serializable {
        public String endate;//预测年报日期
        /**
         * A primitive float, so a missing value reads as 0 rather than null and cannot be told
         * apart from a real zero.
         */
        public float mgsy;//预测每股收益
        public float syl;//预测收益率
    }

    public static class DaShiTiXing implements Serializable {
        public String notice_date;//日期
        public String notice_type;//事项
        public String secu_info;//标的证券
        public String content;
    }

    public static class GongSiJianJie implements Serializable {
        /**
         * When data is bound by field name, these names act as the keys, so renaming any of them
         * changes which value gets filled.
         */
        public String cym;//曾用名，
        public String list_date;//上市日期，
        public String major_business;//主营业务，
        public String issue_price;//发行价格，
        public String indurstry;//所属行业，
        public String state;// 注册地址，
        public String chi_name;//中文简称，
        public String legal_repr;//法人代表，
        public String main_business;//经营业务范围，
        public String tel;//电话，
        public String website;//公司网址
    }

    /**
     * Indicators for one report_date, all kept as Strings.
     */
    public static class ZhuYaoZhiBiao implements Serializable {
        public String report_date;
        public String basic_eps;//基本每股收益，
        public String gross_profit_rate;//毛利率，
        public String total_operating_revenue;//营业总收入，
        public String oper_revenue_growrate;//营业总收入同比增长率，
        public String net_profit_growrate;//归属净利润同比增长率，
        public String net_profit_per;//加权净资产收益率，
        public String total_liability;//总负债，
        public String total_assets;//总资产，
        public String liability_per;//资产负债率，
        public String roe;//净资产收益率，
        public String naps;//每股净资产，
        public String net_profit;//归属净利润，
        public String pe;// 市盈率，
        public String pb;//市净率，
        public String market_value;//总市值，
        public String circulation_value;//流通市值，可流通A股市值、流通a股数、总股本
        public String total_shares;
        public String circulation_amount;//(/100000000)流通a股数
    }
}
