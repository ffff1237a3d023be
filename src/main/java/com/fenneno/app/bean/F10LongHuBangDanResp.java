/*
 * Serializable response for a stock with a list of Items, each holding dated totals and two lists
 * of Data rows.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.List;

public class F10LongHuBangDanResp implements Serializable {

    public String stock;
    public List<Item> list;

    public static class Item implements Serializable{
        public String mlze;
        public String zdlx;
        public String date;
        public List<Data> maichu;
        public List<Data> mairu;
        public String mcze;
    }

    public static class Data extends Item implements Serializable{
        public String mcje;
        public String yybmc;
        public String mlje;

        /**
         * Copies mlze, zdlx, date and mcze from the given Item; maichu and mairu are left
         * unchanged, and a null item throws NullPointerException.
         */
        public void set(Item item){
            this.mlze = item.mlze;
            this.zdlx = item.zdlx;
            this.date = item.date;
            this.mcze = item.mcze;
        }
    }
}
