/*
 * Holds, for one Id, a list of StatData points, each a ShiJian and ZiJinJingE pair, plus one
 * ZiJinJingE for the whole set. BlockStatBean, in the same package, fills the list through the
 * package-private fields and sets the overall value to the largest absolute point value.
 */
package service.dzh.model;

import java.util.List;

/**
 * 板块统计
 */

public class BlockStat {
    long Id;
    List<StatData> Data;
    long ZiJinJingE;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public List<StatData> getData() {
        return Data;
    }

    public void setData(List<StatData> data) {
        Data = data;
    }

    public long getZiJinJingE() {
        return ZiJinJingE;
    }

    public void setZiJinJingE(long ziJinJingE) {
        ZiJinJingE = ziJinJingE;
    }

    /**
     * One point of the series; both values are longs copied from the parsed JSON.
     */
    public static  class StatData{
        long ShiJian;
        long ZiJinJingE;

        public long getShiJian() {
            return ShiJian;
        }

        public void setShiJian(long shiJian) {
            ShiJian = shiJian;
        }

        public long getZiJinJingE() {
            return ZiJinJingE;
        }

        public void setZiJinJingE(long ziJinJingE) {
            ZiJinJingE = ziJinJingE;
        }
    }
}
