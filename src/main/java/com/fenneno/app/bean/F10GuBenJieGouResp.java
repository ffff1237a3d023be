/*
 * Serializable response that groups a stock field with one F10GubenjiegouBean and two lists of
 * related row beans.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.List;

public class F10GuBenJieGouResp implements Serializable {
    public String stock;
    public F10GubenjiegouBean gubenjiegou;
    public List<F10GudongminxiBean> gudongmingxi;
    public List<F10XianShouJieJinBean> xianshoujiejin;
}
