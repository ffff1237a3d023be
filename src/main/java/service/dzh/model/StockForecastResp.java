/*
 * Models a forecast response that extends BaseResp: a Data object holds a list of entries, and
 * each entry pairs an Obj string with a list of ForecastData records of six strings. The outer
 * levels have getters but no setters, so their values can only be put in by direct field writes
 * inside the package or by reflection. Getters return the stored references as they are. Any level
 * may be null if it was never set, so callers walking Data, then the entry list, then each entry's
 * Data must check every step.
 */
package service.dzh.model;

import java.util.List;

public class StockForecastResp extends BaseResp {

    public StockForecastResp.Data getData() {
        return Data;
    }

    /**
     * The field shares its name with the nested type; Java resolves the name by context, so in a
     * declaration it means the type and in an expression such as return Data it means this field.
     */
    Data Data;

    public static final class Data {
        int Id;

        public List<StockForecastResp.Data.RepDataGeGuTouZiYanBaoOutPut> getRepDataGeGuTouZiYanBaoOutPut() {
            return RepDataGeGuTouZiYanBaoOutPut;
        }

        /**
         * The getter hands back this same list object, so adding to or removing from the returned
         * list changes this response.
         */
        List<RepDataGeGuTouZiYanBaoOutPut> RepDataGeGuTouZiYanBaoOutPut;

        public static final class RepDataGeGuTouZiYanBaoOutPut {
            String Obj;

            public String getObj() {
                return Obj;
            }

            List<ForecastData> Data;

            public List<ForecastData> getData() {
                return Data;
            }

            /**
             * Replaces the list reference without copying, so later changes to the caller's list
             * show through getData.
             */
            public void setData(List<ForecastData> data) {
                Data = data;
            }

            /**
             * Plain holder of six strings with no checks, so any of them may be null or empty.
             */
            public static final class ForecastData {
                String baoGaoRiQi;
                String yanJiuJiGou;
                String pinJiLeiBie;
                String pinJiBianDong;
                String yanBaoBiaoTi;
                String yanBaoNeiRong;

                public String getBaoGaoRiQi() {
                    return baoGaoRiQi;
                }

                public void setBaoGaoRiQi(String baoGaoRiQi) {
                    this.baoGaoRiQi = baoGaoRiQi;
                }

                public String getYanJiuJiGou() {
                    return yanJiuJiGou;
                }

                public void setYanJiuJiGou(String yanJiuJiGou) {
                    this.yanJiuJiGou = yanJiuJiGou;
                }

                public String getPinJiLeiBie() {
                    return pinJiLeiBie;
                }

                public void setPinJiLeiBie(String pinJiLeiBie) {
                    this.pinJiLeiBie = pinJiLeiBie;
                }

                public String getPinJiBianDong() {
                    return pinJiBianDong;
                }

                public void setPinJiBianDong(String pinJiBianDong) {
                    this.pinJiBianDong = pinJiBianDong;
                }

                public String getYanBaoBiaoTi() {
                    return yanBaoBiaoTi;
                }

                public void setYanBaoBiaoTi(String yanBaoBiaoTi) {
                    this.yanBaoBiaoTi = yanBaoBiaoTi;
                }

                public String getYanBaoNeiRong() {
                    return yanBaoNeiRong;
                }

                public void setYanBaoNeiRong(String yanBaoNeiRong) {
                    this.yanBaoNeiRong = yanBaoNeiRong;
                }
            }
        }
    }
}
