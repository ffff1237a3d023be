/*
 * Serializable row of one dated record; even the price and volume values are Strings, so callers
 * must parse them.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class F10DaZongJiaoYiBean implements Serializable {
    public String date;
    public String inc_per;//涨跌幅，
    public String jg;//价格，
    public String cjl;//成交量，
    public String cjje;//成交额，
    public String close_px;
    public String mf;//买方机构数，
    public String mf2;//买方机构数，
}
