/*
 * Holds a nested response: Data lists RepDataJianPanBaoShuChu entries, each with a GuanJianZi
 * string and JieGuo groups; each group has an int LeiXing and ShuJu items with DaiMa, MingCheng
 * and ShuXing. Fields are package-private and exposed through getters only.
 */
package service.dzh.model;

import java.util.List;

public class KbSpirit extends BaseResp {
    public Data getData() {
        return Data;
    }

    Data Data;
    public static final class Data {
        int Id;

        /**
         * Returns the stored list itself, or null when it was never set.
         */
        public List<RepDataJianPanBaoShuChu> getRepDataJianPanBaoShuChu() {
            return RepDataJianPanBaoShuChu;
        }

        List<RepDataJianPanBaoShuChu> RepDataJianPanBaoShuChu;

        public static final class RepDataJianPanBaoShuChu {

            public String getGuanJianZi() {
                return GuanJianZi;
            }

            public List<JieGuo> getJieGuo() {
                return JieGuo;
            }

            String GuanJianZi;
            List<JieGuo> JieGuo;
            public static final class JieGuo {

                public int getLeiXing() {
                    return LeiXing;
                }

                public List<ShuJu> getShuJu() {
                    return ShuJu;
                }

                int LeiXing;
                List<ShuJu> ShuJu;
                /**
                 * Extends ItemPlus, so each item also carries a selected flag that callers can
                 * toggle, while its own strings stay read-only outside this package.
                 */
                public static final class ShuJu extends ItemPlus{

                    public String getDaiMa() {
                        return DaiMa;
                    }

                    public String getMingCheng() {
                        return MingCheng;
                    }

                    public String getShuXing() {
                        return ShuXing;
                    }

                    String DaiMa;
                    String MingCheng;
                    String ShuXing;
                }
            }

        }
    }
}
