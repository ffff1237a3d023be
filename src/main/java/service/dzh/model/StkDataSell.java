/*
 * Response model extending BaseResp whose Data block holds an int Id and a list of RepDataStkData
 * entries. Each entry carries an Obj string, two groups of five float Jia fields, two groups of
 * five long Liang fields and a float ZuoShou, all readable through getters. The only setters are
 * setData on the outer class and setObj on the entry. Numeric fields that are never set read as 0,
 * and the list and Data read as null.
 */
package service.dzh.model;

import java.util.List;

public class StkDataSell extends BaseResp {
    Data Data;

    public Data getData() {
        return Data;
    }

    /**
     * Replaces the whole Data block; getData returns null until this or other code sets it.
     */
    public void setData(Data data) {
        Data = data;
    }
    /**
     * Id and the entry list have getters but no setters.
     */
    public static final class Data {
        int Id;
        List<RepDataStkData> RepDataStkData;


        public int getId() {
            return Id;
        }
        public List<RepDataStkData> getRepDataStkData() {
            return RepDataStkData;
        }
        /**
         * The only constructor takes obj, so any code that builds an entry must supply its Obj.
         */
        public static final class RepDataStkData {
            String Obj;

            /**
             * The Jia groups are floats numbered 1 to 5, and each number has its own getter.
             */
            float WeiTuoMaiRuJia1;//: 委托买入价1,
            float WeiTuoMaiRuJia2;//: 委托买入价2,
            float WeiTuoMaiRuJia3;//: 委托买入价3,
            float WeiTuoMaiRuJia4;//: 委托买入价4,
            float WeiTuoMaiRuJia5;//: 委托买入价5,

            float WeiTuoMaiChuJia1;//: 委托买出价1,
            float WeiTuoMaiChuJia2;//: 委托买出价2,
            float WeiTuoMaiChuJia3;//: 委托买出价3,
            float WeiTuoMaiChuJia4;//: 委托买出价4,
            float WeiTuoMaiChuJia5;//: 委托买出价5,

            /**
             * The Liang groups are longs, numbered 1 to 5 in the same way as the Jia groups above.
             */
            long WeiTuoMaiRuLiang1;//: 委托买入量1,
            long WeiTuoMaiRuLiang2;//: 委托买入量2,买2
            long WeiTuoMaiRuLiang3;//: 委托买入量3,
            long WeiTuoMaiRuLiang4;//: 委托买入量4,
            long WeiTuoMaiRuLiang5;//: 委托买入量5,
            long WeiTuoMaiChuLiang1;//: 委托买出量1,
            long WeiTuoMaiChuLiang2;//: 委托买出量2,
            long WeiTuoMaiChuLiang3;//: 委托买出量3,
            long WeiTuoMaiChuLiang4;//: 委托买出量4,
            long WeiTuoMaiChuLiang5;//: 委托买出量5,

            /**
             * Read through getZuoShou; this class has no setter for it.
             */
            float ZuoShou;

            public RepDataStkData(String obj) {
                Obj = obj;
            }
            public String getObj() {
                return Obj;
            }

            public void setObj(String obj) {
                Obj = obj;
            }

            public float getWeiTuoMaiRuJia1() {
                return WeiTuoMaiRuJia1;
            }

            public float getWeiTuoMaiRuJia2() {
                return WeiTuoMaiRuJia2;
            }

            public float getWeiTuoMaiRuJia3() {
                return WeiTuoMaiRuJia3;
            }

            public float getWeiTuoMaiRuJia4() {
                return WeiTuoMaiRuJia4;
            }

            public float getWeiTuoMaiRuJia5() {
                return WeiTuoMaiRuJia5;
            }

            public float getWeiTuoMaiChuJia1() {
                return WeiTuoMaiChuJia1;
            }

            public float getWeiTuoMaiChuJia2() {
                return WeiTuoMaiChuJia2;
            }

            public float getWeiTuoMaiChuJia3() {
                return WeiTuoMaiChuJia3;
            }

            public float getWeiTuoMaiChuJia4() {
                return WeiTuoMaiChuJia4;
            }

            public float getWeiTuoMaiChuJia5() {
                return WeiTuoMaiChuJia5;
            }

            public long getWeiTuoMaiRuLiang1() {
                return WeiTuoMaiRuLiang1;
            }

            public long getWeiTuoMaiRuLiang2() {
                return WeiTuoMaiRuLiang2;
            }

            public long getWeiTuoMaiRuLiang3() {
                return WeiTuoMaiRuLiang3;
            }

            public long getWeiTuoMaiRuLiang4() {
                return WeiTuoMaiRuLiang4;
            }

            public long getWeiTuoMaiRuLiang5() {
                return WeiTuoMaiRuLiang5;
            }

            public long getWeiTuoMaiChuLiang1() {
                return WeiTuoMaiChuLiang1;
            }

            public long getWeiTuoMaiChuLiang2() {
                return WeiTuoMaiChuLiang2;
            }

            public long getWeiTuoMaiChuLiang3() {
                return WeiTuoMaiChuLiang3;
            }

            public long getWeiTuoMaiChuLiang4() {
                return WeiTuoMaiChuLiang4;
            }

            public long getWeiTuoMaiChuLiang5() {
                return WeiTuoMaiChuLiang5;
            }

            public float getZuoShou() {
                return ZuoShou;
            }

        }
    }


}
