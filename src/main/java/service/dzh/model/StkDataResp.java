/*
 * Models the quote-list reply that several /stkdata requests share: BaseResp is the envelope,
 * StkData is the payload, and RepDataStkData is one row per code. Unlike the detail model, the
 * rows have a one-argument constructor and setters, so calling code can build a row from a bare
 * code and fill its values in later. A row can carry a nested LingZhangGu, which is set for block
 * codes only. Where a reply leaves a number out, that number reads 0, and where it leaves a string
 * or object out, that field reads null.
 */
package service.dzh.model;

import java.util.List;

/**
 * Quote list reply of the /stkdata requests (DzhConsts.dzh_stkdata, dzh_stkdata_orderby,
 * dzh_stkdata_theme_orderby, dzh_stkdata_gql):
 * {"Qid":"..","Err":0,"Counter":1,"Data":{"Id":1,"RepDataStkData":[{"Obj":"SH600000",
 * "ZhongWenJianCheng":"..","ZuiXinJia":10.5,"ZhangDie":0.1,"ZhangFu":0.96,"ShiFouTingPai":0,
 * "FenZhongZhangFu5":0.2,"RongZiRongQuanBiaoJi":1,
 * "LingZhangGu":{"ZhongWenJianCheng":"..","ZuiXinJia":8.8,"ZhangFu":10.0}}]}}
 * LingZhangGu (the leading stock) is present for block codes only.
 */
public class StkDataResp extends BaseResp {
    /**
     * Stays null until the reply is read, and it has no setter, so only the reply or code in this
     * package fills it.
     */
    StkData Data;

    public StkData getData() {
        return Data;
    }

    public static final class StkData {
        int Id;
        /**
         * Holds the rows in the order the reply lists them.
         */
        List<RepDataStkData> RepDataStkData;

        public List<RepDataStkData> getRepDataStkData() {
            return RepDataStkData;
        }

        /**
         * One row of a quote list. ZhangFu and FenZhongZhangFu5 are percentages; ShiFouTingPai is
         * 1 while trading is suspended; RongZiRongQuanBiaoJi is 1 for margin-trading stocks.
         */
        public static final class RepDataStkData {
            String Obj;
            String ZhongWenJianCheng;
            float ZuiXinJia;
            float ZhangDie;
            float ZhangFu;
            int ShiFouTingPai;
            float FenZhongZhangFu5;
            /**
             * An int flag, read as == 1. It has no setter, so a row built from the constructor
             * keeps 0 here until a row from a reply replaces it.
             */
            int RongZiRongQuanBiaoJi;
            /**
             * Null for rows that are not blocks, so check getLingZhangGu() before reading from it.
             */
            LingZhangGu LingZhangGu;

            /**
             * A placeholder row holding only its code; every value reads 0 until filled.
             */
            public RepDataStkData(String obj) {
                // Only Obj is set here, and ZhongWenJianCheng and LingZhangGu stay null, so a list
                // that shows such a row needs a fallback for the name.
                Obj = obj;
            }

            public String getObj() {
                return Obj;
            }

            public void setObj(String obj) {
                Obj = obj;
            }

            public String getZhongWenJianCheng() {
                return ZhongWenJianCheng;
            }

            public void setZhongWenJianCheng(String zhongWenJianCheng) {
                ZhongWenJianCheng = zhongWenJianCheng;
            }

            public float getZuiXinJia() {
                return ZuiXinJia;
            }

            public void setZuiXinJia(float zuiXinJia) {
                ZuiXinJia = zuiXinJia;
            }

            public float getZhangDie() {
                return ZhangDie;
            }

            public void setZhangDie(float zhangDie) {
                ZhangDie = zhangDie;
            }

            public float getZhangFu() {
                return ZhangFu;
            }

            public void setZhangFu(float zhangFu) {
                ZhangFu = zhangFu;
            }

            public int getShiFouTingPai() {
                return ShiFouTingPai;
            }

            public void setShiFouTingPai(int shiFouTingPai) {
                ShiFouTingPai = shiFouTingPai;
            }

            public float getFenZhongZhangFu5() {
                return FenZhongZhangFu5;
            }

            public void setFenZhongZhangFu5(float fenZhongZhangFu5) {
                FenZhongZhangFu5 = fenZhongZhangFu5;
            }

            public int getRongZiRongQuanBiaoJi() {
                return RongZiRongQuanBiaoJi;
            }

            public LingZhangGu getLingZhangGu() {
                return LingZhangGu;
            }

            /**
             * Lets a row built from a bare code take its leading stock later.
             */
            public void setLingZhangGu(LingZhangGu lingZhangGu) {
                LingZhangGu = lingZhangGu;
            }

            /**
             * The leading stock of a block.
             */
            public static final class LingZhangGu {
                /**
                 * Holds only the leader's name, price and ZhangFu. There is no code field, so the
                 * leader cannot be looked up from this object.
                 */
                String ZhongWenJianCheng;
                float ZuiXinJia;
                float ZhangFu;

                public String getZhongWenJianCheng() {
                    return ZhongWenJianCheng;
                }

                public float getZuiXinJia() {
                    return ZuiXinJia;
                }

                public float getZhangFu() {
                    return ZhangFu;
                }
            }
        }
    }
}
