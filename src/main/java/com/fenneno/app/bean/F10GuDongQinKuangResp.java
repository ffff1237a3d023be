/*
 * Serializable response for one stock holding five lists, each backed by a static nested row class
 * below. The block comment after each list names the keys of its rows. Every row field is a
 * String, so callers must parse counts, prices and percentages themselves.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.List;

public class F10GuDongQinKuangResp implements Serializable {
    public String stock;

    public List<GuDongQinKuang> gudongrenshu;/*股东户数：
                a_average_hold_amount:户均持股市值，
                concentration:集中度，
                a_average_hold_sum:户均持股数量，
                close_px:股价，
                ash_num:a股账户（户），
                report_date:报告期*/
    public List<GuDong> shidagudong;/*十大股东：
                hold_sum:持股数，
                sh_list:股东名称，
                pct_of_total_shares:占比*/
    public List<GuDong> shidaliutong;/*十大流通股东：
                hold_sum:持股数，
                sh_list:股东名称，
                pct_of_total_shares:占比*/
    public List<GaoGuanChiGu> chigubiandong;/*高管持股变动：
                cgjs:持股价格，
                date:日期，
                bdr:变动人，
                bdyy:变动原因，
                bdsl:变动数量*/
    public List<JiGouChiGu> jijingchigu;/*机构持股：
                fund_holding_num:持有股基数，
                pct_of_float_share:占流通股，
                fund_holding_shares:持有股基股数，
                report_date:报告期*/

    public static class GuDongQinKuang implements Serializable {
        /**
         * Row of gudongrenshu; the field names are the same as the keys listed beside that list.
         */
        public String a_average_hold_amount;
        public String a_average_hold_sum;
        public String ash_num;
        public String close_px;
        public String concentration;
        public String report_date;
    }

    /**
     * Shared by both shidagudong and shidaliutong, since both lists carry the same three keys.
     */
    public static class GuDong implements Serializable {
        public String hold_sum;
        public String pct_of_total_shares;
        public String sh_list;
    }

    /**
     * Row of chigubiandong; its five fields match the keys listed beside that list.
     */
    public static class GaoGuanChiGu implements Serializable {
        public String bdr;
        public String bdsl;
        public String bdyy;
        public String cgjs;
        public String date;
    }

    /**
     * Row of jijingchigu, holding fund holding values and a report_date.
     */
    public static class JiGouChiGu implements Serializable {
        public String fund_holding_num;
        public String pct_of_float_share;
        public String fund_holding_shares;
        public String report_date;
    }
}
