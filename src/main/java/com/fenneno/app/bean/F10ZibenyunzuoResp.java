/*
 * Serializable response for one stock: a list of RongZi rows, two single Group fields, a list of
 * Groups and one MuJiZiJin record, all holding Strings.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.List;

public class F10ZibenyunzuoResp implements Serializable {
    public String stock;

    public List<RongZi> rongzi;
    /**
     * Nested classes here implement Serializable, like the outer class.
     */
    public static class RongZi implements Serializable {
        public String rzlb;
        public String rzje;
        public String fxjg;
        public String sgr;
    }

    public Group qitatouzi;
    public Group touzi;
    /**
     * Pairs a date with Data rows; qitatouzi, touzi and every zijinshiyong entry use this same
     * shape.
     */
    public static class Group implements Serializable {
        public String date;
        public List<Data> data;

    }
    /**
     * One row type shared by every Group; all eleven values are Strings.
     */
    public static class Data implements Serializable {
        public String scdxmc;
        public String cstzje;
        public String btzzqdm;
        public String ntrje;
        public String btzzqjc;
        public String sjtrje;
        public String sfbgxm;
        public String cnxmmc;
        public String qmzmjz;
        public String zbl;
        public String sffhjd;
    }

    public List<Group> zijinshiyong;

    public MuJiZiJin mujizijin;
    /**
     * Single dated record with three further String values.
     */
    public static class MuJiZiJin implements Serializable {
        public String date;
        public String mjzjze;
        public String bqsyje;
        public String jlsyje;
    }
}
