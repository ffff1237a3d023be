package service.dzh.model;

import java.util.List;

/**
 * Level-2 capital-flow statistics of one code. Data is the daily series; the other values are
 * the details of the newest day, filled only by L2StatBean(1).
 */
public class L2Stat {
    List<StatData> Data;

    /**
     * Shares of bought and sold volume by order size (extra large, large, medium, small), in
     * tenths of a percent: 253 is 25.3%.
     */
    int MaiRuTeDaDanBiLi;
    int MaiRuDaDanBiLi;
    int MaiRuZhongDanBiLi;
    int MaiRuXiaoDanBiLi;
    int MaiChuTeDaDanBiLi;
    int MaiChuDaDanBiLi;
    int MaiChuZhongDanBiLi;
    int MaiChuXiaoDanBiLi;
    /**
     * Ordered buy and sell volume.
     */
    long WeiTuoMaiRu;
    long WeiTuoMaiChu;
    /**
     * Inflow and outflow amounts of the large orders, in yuan.
     */
    long DaDanLiuRuJinE;
    long DaDanLiuChuJinE;

    public List<StatData> getData() {
        return Data;
    }

    public int getMaiRuTeDaDanBiLi() {
        return MaiRuTeDaDanBiLi;
    }

    public int getMaiRuDaDanBiLi() {
        return MaiRuDaDanBiLi;
    }

    public int getMaiRuZhongDanBiLi() {
        return MaiRuZhongDanBiLi;
    }

    public int getMaiRuXiaoDanBiLi() {
        return MaiRuXiaoDanBiLi;
    }

    public int getMaiChuTeDaDanBiLi() {
        return MaiChuTeDaDanBiLi;
    }

    public int getMaiChuDaDanBiLi() {
        return MaiChuDaDanBiLi;
    }

    public int getMaiChuZhongDanBiLi() {
        return MaiChuZhongDanBiLi;
    }

    public int getMaiChuXiaoDanBiLi() {
        return MaiChuXiaoDanBiLi;
    }

    public long getWeiTuoMaiRu() {
        return WeiTuoMaiRu;
    }

    public long getWeiTuoMaiChu() {
        return WeiTuoMaiChu;
    }

    public long getDaDanLiuRuJinE() {
        return DaDanLiuRuJinE;
    }

    public long getDaDanLiuChuJinE() {
        return DaDanLiuChuJinE;
    }

    /**
     * One day of the series: ShiJian in seconds and the main-force net flow in yuan.
     */
    public static class StatData {
        long ShiJian;
        long ZhuLiZiJinE;

        public long getShiJian() {
            return ShiJian;
        }

        public long getZhuLiZiJinE() {
            return ZhuLiZiJinE;
        }
    }
}
