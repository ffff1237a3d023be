/*
 * Serializable record whose every value, dates and prices included, is kept as a String. copy
 * returns a shallow clone: a new object whose fields refer to the same String instances.
 */
package service.dzh.model;

import java.io.Serializable;

/**
 * 新股信息
 */
public class DzhNewStockInfo implements Serializable, Cloneable {
    /**
     * An explicit value keeps the serialized form's version from depending on the default computed
     * from the class.
     */
    private static final long serialVersionUID = 3128429532536707917L;

    public String BuyCode;//申购代码
    public String SeriesNum;//系列号
    public String BuyDate;//申购日期及时间
    public String StockSummary;//股票简介
    public String StockCode;//股票代码
    public String StockName;//股票名称
    public String PubDate;//公布中签率日期
    public String TradeDate;//上市日期
    public String FirstClose;//上市首日收盘价
    public String OfferTimes;//申购上限
    public String OfferTotal;//发行总量
    public String OnlineTotal;//网上定价发行
    public String IncreaseTotal;//增发总量
    public String IssueTotal;//发行总量
    public String IssuePrice;//发行价
    public String IssuePE;//发行市盈率
    public String IndustryPE;//行业市盈率
    public String SuccessRate;//中签率
    public String BuyLimit;//申购上限
    public String PayDate;//缴款日期

    public DzhNewStockInfo copy() {
        // Starts as this, so if clone threw, the caller would get the same instance back rather
        // than a copy.
        DzhNewStockInfo newCopy = this;
        try {
            newCopy = (DzhNewStockInfo) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return newCopy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
