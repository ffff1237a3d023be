/*
 * Trade record with two constructors: the time-based one sets type 1, and the string-based one
 * sets type 0 and leaves ShiJian at 0. Both leave valid false, and MaiMaiFangXiang changes only
 * through its setter.
 */
package com.fenneno.app.bean;

public class SellBean {

    /**
     * Type 1 entry keyed by a long time; sell stays null.
     */
    public SellBean(long shiJian, float chengJiaoJia, long chengJiaoLiang, float zuoShou) {
        type = 1;
        ShiJian = shiJian;
        ChengJiaoJia = chengJiaoJia;
        ChengJiaoLiang = chengJiaoLiang;
        ZuoShou = zuoShou;
        this.valid = false;
    }

    /**
     * Type 0 entry labelled by a String; ShiJian stays 0.
     */
    public SellBean(String sell, float chengJiaoJia, long chengJiaoLiang, float zuoShou) {
        type = 0;
        this.sell = sell;
        ChengJiaoJia = chengJiaoJia;
        ChengJiaoLiang = chengJiaoLiang;
        ZuoShou = zuoShou;
        this.valid = false;
    }

    long ShiJian;//卖出时间

    float ChengJiaoJia;//	成交价

    long ChengJiaoLiang;//成交量

    float ZuoShou;//昨收

    /**
     * Every constructor overwrites this initializer: 1 for the time-based form, 0 for the
     * string-based form.
     */
    int type = 1;

    String sell;

    /**
     * False after either constructor; only setValid changes it.
     */
    boolean valid = false;

    public long getShiJian() {
        return ShiJian;
    }

    public void setShiJian(long shiJian) {
        ShiJian = shiJian;
    }

    public float getChengJiaoJia() {
        return ChengJiaoJia;
    }

    public void setChengJiaoJia(float chengJiaoJia) {
        ChengJiaoJia = chengJiaoJia;
    }

    public long getChengJiaoLiang() {
        return ChengJiaoLiang;
    }

    public void setChengJiaoLiang(long chengJiaoLiang) {
        ChengJiaoLiang = chengJiaoLiang;
    }

    public float getZuoShou() {
        return ZuoShou;
    }

    public void setZuoShou(float zuoShou) {
        ZuoShou = zuoShou;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSell() {
        return sell;
    }

    public void setSell(String sell) {
        this.sell = sell;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Stays 0 until setMaiMaiFangXiang is called.
     */
    int MaiMaiFangXiang;

    public int getMaiMaiFangXiang() {
        return MaiMaiFangXiang;
    }

    public void setMaiMaiFangXiang(int maiMaiFangXiang) {
        MaiMaiFangXiang = maiMaiFangXiang;
    }
}
