/*
 * Serializable response that pairs a stock field with its list of F10DaZongJiaoYiBean rows.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.List;

public class F10DaZongJiaoYiResp implements Serializable {
    public String stock;
    public List<F10DaZongJiaoYiBean> dazongjiaoyi;
}
