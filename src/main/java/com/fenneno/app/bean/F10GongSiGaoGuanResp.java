/*
 * Serializable response with a stock field and two lists, details and list, of
 * F10GongSiGaoGuanBean rows.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.List;

public class F10GongSiGaoGuanResp implements Serializable {
    public String stock;
    public List<F10GongSiGaoGuanBean> details;
    public List<F10GongSiGaoGuanBean> list;
}
