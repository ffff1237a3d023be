/*
 * Holds one Obj's series of MinData points with its day-level values, plus running extremes that
 * callers update one value at a time. These are the highest and lowest positive price, the largest
 * volume, and the largest absolute change, which starts at 0.01 and only grows. Setting ZuoShou
 * feeds one percent of it into that change. converZhangfu and compareTo give the change between
 * two prices, falling back to one percent of ZuoShou when the change is exactly zero.
 */
package service.dzh.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DzhMin {
    public String Obj;
    public List<MinData> Data = new ArrayList<MinData>();
    public Long RiQi;
    public Integer ShiQu;
    public int JiHeJingJiaDianShu = 0;
    public Float ZuoShou;
    public Integer QingPan;

    /**
     * setZhangdie only raises this value.
     */
    public float zhangdie = 0.01f;

    public long maxChengJiaoLiang = 0;
    public float maxChengJiaoJia = 0;
    /**
     * Starts at Integer.MAX_VALUE, so the first positive price passed to calcChengJiaoJia replaces
     * it. If no positive price is ever passed, it keeps that value while maxChengJiaoJia stays 0.
     */
    public float minChengJiaoJia = Integer.MAX_VALUE;

    /**最大多少价*/
    public float getMaxChengJiaoJia(){
        return maxChengJiaoJia;
    }

    /**最小多少价*/
    public float getMinChengJiaoJia(){
        return minChengJiaoJia;
    }

    /**计算最高成交价和最低成交价*/
    public void calcChengJiaoJia(float chengJiaoJia){

        // Zero and negative prices are ignored. Example: feeding 10.2, 0 and 9.8 leaves max 10.2
        // and min 9.8.
        if(chengJiaoJia <= 0){return;}
        if(chengJiaoJia > maxChengJiaoJia){
            maxChengJiaoJia = chengJiaoJia;
        }
        if(chengJiaoJia < minChengJiaoJia){
            minChengJiaoJia = chengJiaoJia;
        }


    }

    /**最大成交量*/
    public Long getMaxChengJiaoLiang(){
        return maxChengJiaoLiang;
    }

    /**最大成交量*/
    public void setMaxChengJiaoLiang(Long maxChengJiaoLiang){
        // Keeps only a larger volume, so 500 then 300 leaves 500. A null argument throws when
        // unboxed.
        if(maxChengJiaoLiang > this.maxChengJiaoLiang){
            this.maxChengJiaoLiang = maxChengJiaoLiang;
        }
    }
    public String getObj() {
        return Obj;
    }

    public void setObj(String obj) {
        Obj = obj;
    }

    public List<MinData> getData() {
        return Data;
    }

    public void setData(List<MinData> data) {
        Data = data;
    }

    public Long getRiQi() {
        return RiQi;
    }

    public void setRiQi(Long riQi) {
        RiQi = riQi;
    }

    public Integer getShiQu() {
        return ShiQu;
    }

    public void setShiQu(Integer shiQu) {
        ShiQu = shiQu;
    }

    public int getJiHeJingJiaDianShu() {
        return JiHeJingJiaDianShu;
    }

    public void setJiHeJingJiaDianShu(int jiHeJingJiaDianShu) {
        JiHeJingJiaDianShu = jiHeJingJiaDianShu;
    }

    public Float getZuoShou() {
        return ZuoShou;
    }

    /**
     * Example: zuoShou 12.5 offers 0.125, which replaces the default 0.01. zuoShou 0.5 offers
     * 0.005 and changes nothing.
     */
    public void setZuoShou(float zuoShou) {
        this.ZuoShou = zuoShou;
        //涨幅比例
        setZhangdie(zuoShou*0.01f);
    }

    public Integer getQingPan() {
        return QingPan;
    }

    public void setQingPan(Integer qingPan) {
        QingPan = qingPan;
    }

    public float getZhangdie() {
        return zhangdie;
    }

    /**计算最大涨跌幅*/
    public void setZhangdie(float zhangdie) {
        // The sign is dropped, so -0.3 and 0.3 both count as 0.3.
        float abs = Math.abs(zhangdie);
        if(abs > this.zhangdie){
            this.zhangdie = abs;
        }
    }

    public DzhMin(){



    }


    public long sumChenJiao = 0;


    /**
     * Unlike the max setters, this overwrites the previous sum.
     */
    public void setSumChenJiao(long sumChenJiao){
        this.sumChenJiao = sumChenJiao;
    }


    /**当日最后一个时间点的成交总额*/
    public long getSumChenJiao(){

        return sumChenJiao;
    }




    /**
     * Compares fu with zero exactly. A zero change returns one percent of ZuoShou, which must have
     * been set, since unboxing a null Float throws.
     */
    float converZhangfu(float fu){
        BigDecimal cha = new BigDecimal(0);
        BigDecimal value = new BigDecimal(fu);
        if (cha.compareTo(value) == 0) {
            //once there is no change in price, the value is 0. and use the pre close price * 0.01 to display.
            //如果价格没有变化，那么差值就是0。就用昨收*0.01来显示。
            return getZuoShou()*0.01f;
        }else {
            return fu;
        }
    }
    public static float converZhangfu(float zuoshou, float chuxianprice) {

        // Example: zuoshou 10 with price 10.5 gives 0.5. Price 10 gives a zero difference, so 0.1
        // is returned instead.
        float zhangdie = Math.abs(chuxianprice - zuoshou);


        if (compareTo(0,zhangdie) == 0) {
            //once there is no change in price, the value is 0. and use the pre close price * 0.01 to display.
            //如果价格没有变化，那么差值就是0。就用昨收*0.01来显示。
            return zuoshou*0.01f;
        }else {
            return zhangdie;
        }

    }

    /**
     * Converts both floats to their exact BigDecimal values and returns -1, 0 or 1 as val is
     * below, equal to or above val2.
     */
    public static int compareTo(float val, float val2) {
        BigDecimal data1 = new BigDecimal(val);
        BigDecimal data2 = new BigDecimal ((val2));
        return data1.compareTo(data2);
    }

    /**
     * One point of the series; its public fields are also reachable through the getters and
     * setters.
     */
    public static class MinData {
        public long ChengJiaoE;
        public float ChengJiaoJia;
        public long ChengJiaoLiang;
        public float JunJia;
        public long ShiJian;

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

        public long getChengJiaoE() {
            return ChengJiaoE;
        }

        public void setChengJiaoE(long chengJiaoE) {
            ChengJiaoE = chengJiaoE;
        }

        public float getJunJia() {
            return JunJia;
        }

        public void setJunJia(float junJia) {
            JunJia = junJia;
        }
    }


}
