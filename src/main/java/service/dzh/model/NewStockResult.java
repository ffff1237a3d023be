/*
 * Sorts DzhNewStockInfo entries into buckets by comparing their BuyDate, TradeDate and PubDate
 * strings with a given today string. filter writes into the result it is passed, not necessarily
 * into this object. filter does not touch tradeList, wweekends, calendarKeys or strLastday.
 */
package service.dzh.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class NewStockResult implements Serializable {
    /**
     * Maps a date string to the set of entries dated on it, for dates after today.
     */
    public final HashMap<String, HashSet<DzhNewStockInfo>> calendarMap = new HashMap<>(10);
    public final ArrayList<DzhNewStockInfo> tradeList = new ArrayList<>(50);
    public final HashSet<DzhNewStockInfo> todayStocks = new HashSet<>();
    public final HashSet<String> wweekends = new HashSet<>(4);
    public final ArrayList<String> calendarKeys = new ArrayList<>(14);
    public final String strToday;
    public final String strLastday;



    public NewStockResult(String strToday, String strLastday) {
        this.strToday = strToday;
        this.strLastday = strLastday;
    }

    /**
     * Checks the three dates independently, so one stock can land in several buckets. A date equal
     * to strToday puts the passed object in todayStocks; a later date puts stock.copy() into that
     * date's calendarMap set, which is created on first use. Earlier or empty dates are dropped.
     * "Later" follows String.compareTo, which matches date order only when all dates share one
     * fixed-width format. A null date throws NullPointerException at equals.
     */
    public void filter(NewStockResult result, DzhNewStockInfo stock, String strToday) {
        String BuyDate = stock.BuyDate;
        if (BuyDate.equals(strToday)) {
            result.todayStocks.add(stock);
        } else if (!TextUtils.isEmpty(BuyDate) && BuyDate.compareTo(strToday) >= 0) {
            HashSet<DzhNewStockInfo> set = result.calendarMap.get(BuyDate);
            if (set == null) {
                set = new HashSet<>();
                result.calendarMap.put(BuyDate, set);
            }
            set.add(stock.copy());
        }
        String TradeDate = stock.TradeDate;
        if (TradeDate.equals(strToday)) {
            result.todayStocks.add(stock);
        } else if (!TextUtils.isEmpty(TradeDate) && TradeDate.compareTo(strToday) >= 0) {
            HashSet<DzhNewStockInfo> set = result.calendarMap.get(TradeDate);
            if (set == null) {
                set = new HashSet<>();
                result.calendarMap.put(TradeDate, set);
            }
            set.add(stock.copy());
        }
        String PubDate = stock.PubDate;
        if (PubDate.equals(strToday)) {
            result.todayStocks.add(stock);
        } else if (!TextUtils.isEmpty(PubDate) && PubDate.compareTo(strToday) >= 0) {
            HashSet<DzhNewStockInfo> set = result.calendarMap.get(PubDate);
            if (set == null) {
                set = new HashSet<>();
                result.calendarMap.put(PubDate, set);
            }
            set.add(stock.copy());
        }
    }


}
