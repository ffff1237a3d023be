/*
 * Holds an indicator response: IndicatorData lists IndicatorBean entries per Obj, each with ShuJu
 * points that pair a long ShiJian with a list of Float results. Only the outer Data has a setter;
 * the inner levels are read through getters.
 */
package service.dzh.model;

import java.util.List;

public class Indicator extends BaseResp {

    IndicatorData Data;

    public IndicatorData getData() {
        return Data;
    }

    public void setData(IndicatorData data) {
        Data = data;
    }

    public static class IndicatorData {
        int id;
        List<IndicatorBean> RepDataZhiBiaoShuChu;

        public List<IndicatorBean> getRepDataZhiBiaoShuChu() {
            return RepDataZhiBiaoShuChu;
        }

        public static class IndicatorBean {

            String Obj;

            public List<ShuJu> getShuJu() {
                return ShuJu;
            }

            List<ShuJu> ShuJu;

            public static class ShuJu {
                public long getShiJian() {
                    return ShiJian;
                }

                long ShiJian;

                public List<Float> getJieGuo() {
                    return JieGuo;
                }

                /**
                 * Elements are boxed Float, so an entry can be null, and unboxing a null into a
                 * float throws NullPointerException.
                 */
                List<Float> JieGuo;
            }

        }
    }
}
