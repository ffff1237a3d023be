/*
 * Serializable string fields of a payment order, returned as PayResult data by the PayApi order
 * calls.
 */
package com.fenneno.app.net;

import java.io.Serializable;

/**
 * 微信的订单信息
 */
public class OrderInfo implements Serializable{

    public String outTradeNo;//第三方应用订单ID
    public String prepayId;
    public String noncestr;
    public String timestamp;
    public String partnerid;
    public String signMy;
}
