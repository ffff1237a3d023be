/*
 * Models the full-quote reply for one code as a tree of plain fields: BaseResp is the envelope,
 * Data is the payload, and RepDataStkData is one row of values. The rows expose getters only, and
 * the single setter swaps the whole payload, so code outside this package reads a reply but cannot
 * edit its rows. Every class in the tree implements Serializable. Java serialization writes the
 * whole object graph, so a non-serializable field added anywhere in it would make writing a
 * StkDataDetail fail.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

/**
 * Full quote of one code, the reply of DzhConsts.dzh_stkdata_detail:
 * {"Qid":"..","Err":0,"Counter":1,"Data":{"Id":1,"RepDataStkData":[{"Obj":"SH600000",
 * "ZhongWenJianCheng":"..","ZuiXinJia":10.5, ...}]}}
 * Serializable so that it can be handed to a fragment in its arguments.
 */
public class StkDataDetail extends BaseResp implements Serializable {
    /**
     * Stays null until the reply is read or setData is called, so a reader must check it before
     * reaching the rows.
     */
    Data Data;

    public Data getData() {
        return Data;
    }

    /**
     * Replaces the whole payload at once, and the old rows are not merged into the new ones.
     */
    public void setData(Data data) {
        Data = data;
    }

    /**
     * Has to stay Serializable, because serializing a StkDataDetail also writes this object and
     * its list of rows.
     */
    public static final class Data implements Serializable {
        int Id;
        /**
         * Holds the rows in the order the reply lists them; a reply for a single code, as in the
         * example, puts its row at index 0.
         */
        List<RepDataStkData> RepDataStkData;

        public List<RepDataStkData> getRepDataStkData() {
            return RepDataStkData;
        }

        /**
         * Prices are floats. ZhangFu, HuanShou, ZhenFu and WeiBi are percentages. ChengJiaoLiang,
         * ChengJiaoE, WaiPan and NeiPan are whole numbers; LiuTongShiZhi, ZongShiZhi (whole
         * numbers), LiuTongAGu and ZongGuBen are in units of 10000. ShiFouTingPai is 1 while
         * trading is suspended.
         */
        public static final class RepDataStkData implements Serializable {
            String Obj;
            String ZhongWenJianCheng;
            /**
             * Prices are floats, which keep about seven significant digits, so a price such as
             * 10.5 reads back as written but long sums of prices drift.
             */
            float ZuiXinJia;
            float ZhangDie;
            float ZhangFu;
            /**
             * Held as an int flag rather than a boolean, so test it with getShiFouTingPai() == 1.
             */
            int ShiFouTingPai;
            float KaiPanJia;
            float ZuiGaoJia;
            float ZuiDiJia;
            float ZuoShou;
            float JunJia;
            float HuanShou;
            float ZhenFu;
            float LiangBi;
            float WeiBi;
            float ShiYingLv;
            float ShiJingLv;
            float MeiGuShouYi;
            float MeiGuJingZiChan;
            float ZhangTing;
            float DieTing;
            /**
             * These four are longs because a whole-number volume or amount can pass 2,147,483,647,
             * the largest int, and an int field would overflow there.
             */
            long ChengJiaoLiang;
            long ChengJiaoE;
            long WaiPan;
            long NeiPan;
            /**
             * These are whole numbers held as long for the same reason; a value above the int
             * range still fits.
             */
            long LiuTongShiZhi;
            long ZongShiZhi;
            /**
             * Multiply by 10000 to get the raw count: a LiuTongAGu of 12345.6 stands for
             * 123,456,000. The float keeps only about seven digits, so the last digits of a large
             * count are approximate.
             */
            float LiuTongAGu;
            float ZongGuBen;

            public String getObj() {
                return Obj;
            }

            public String getZhongWenJianCheng() {
                return ZhongWenJianCheng;
            }

            public float getZuiXinJia() {
                return ZuiXinJia;
            }

            public float getZhangDie() {
                return ZhangDie;
            }

            public float getZhangFu() {
                return ZhangFu;
            }

            public int getShiFouTingPai() {
                return ShiFouTingPai;
            }

            public float getKaiPanJia() {
                return KaiPanJia;
            }

            public float getZuiGaoJia() {
                return ZuiGaoJia;
            }

            public float getZuiDiJia() {
                return ZuiDiJia;
            }

            public float getZuoShou() {
                return ZuoShou;
            }

            public float getJunJia() {
                return JunJia;
            }

            public float getHuanShou() {
                return HuanShou;
            }

            public float getZhenFu() {
                return ZhenFu;
            }

            public float getLiangBi() {
                return LiangBi;
            }

            public float getWeiBi() {
                return WeiBi;
            }

            public float getShiYingLv() {
                return ShiYingLv;
            }

            public float getShiJingLv() {
                return ShiJingLv;
            }

            public float getMeiGuShouYi() {
                return MeiGuShouYi;
            }

            public float getMeiGuJingZiChan() {
                return MeiGuJingZiChan;
            }

            public float getZhangTing() {
                return ZhangTing;
            }

            public float getDieTing() {
                return DieTing;
            }

            public long getChengJiaoLiang() {
                return ChengJiaoLiang;
            }

            public long getChengJiaoE() {
                return ChengJiaoE;
            }

            public long getWaiPan() {
                return WaiPan;
            }

            public long getNeiPan() {
                return NeiPan;
            }

            public long getLiuTongShiZhi() {
                return LiuTongShiZhi;
            }

            public long getZongShiZhi() {
                return ZongShiZhi;
            }

            public float getLiuTongAGu() {
                return LiuTongAGu;
            }

            public float getZongGuBen() {
                return ZongGuBen;
            }
        }
    }
}
