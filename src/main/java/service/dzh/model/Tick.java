/*
 * Holds the tick history for one Obj as a list of TickData records, each with a time, price,
 * volume, amounts, a direction code and per-trade figures. TickBean fills the list and then sets
 * each record's ChengJiaoLiangE from its neighbours. TickData orders by ShiJian in descending
 * order, so sorting a list of them puts larger ShiJian first.
 */
package service.dzh.model;

import java.util.List;

public class Tick {

    /**
     * Package-private so TickBean in the same package can assign a fresh list to it directly;
     * setData swaps the reference rather than copying.
     */
    List<TickData> Data;

    public String getObj() {
        return Obj;
    }

    public void setObj(String obj) {
        Obj = obj;
    }

    public List<TickData> getData() {
        return Data;
    }

    public void setData(List<TickData> data) {
        Data = data;
    }
    String Obj;

    /**
     * Raw Comparable, so compareTo takes Object and casts it; comparing with anything that is not
     * a TickData throws ClassCastException.
     */
    public static class TickData implements Comparable {
        long ShiJian;
        float ChengJiaoJia;
        long ChengJiaoLiang;

        public long getDanCiChengJiaoLiang() {
            return DanCiChengJiaoLiang;
        }

        public void setDanCiChengJiaoLiang(long danCiChengJiaoLiang) {
            DanCiChengJiaoLiang = danCiChengJiaoLiang;
        }

        public long getDanCiChengJiaoE() {
            return DanCiChengJiaoE;
        }

        public void setDanCiChengJiaoE(long danCiChengJiaoE) {
            DanCiChengJiaoE = danCiChengJiaoE;
        }

        public long getDanCiChengJiaoDanBiShu() {
            return DanCiChengJiaoDanBiShu;
        }

        public void setDanCiChengJiaoDanBiShu(long danCiChengJiaoDanBiShu) {
            DanCiChengJiaoDanBiShu = danCiChengJiaoDanBiShu;
        }

        long ChengJiaoE;
        long ChengJiaoDanBiShu;
        int MaiMaiFangXiang;
        /**
         * TickBean reads the three DanCi values with getInt and widens them to long, so they only
         * hold values within int range.
         */
        long DanCiChengJiaoLiang;
        long DanCiChengJiaoE;
        long DanCiChengJiaoDanBiShu;
        /**
         * Not read from the source data; TickBean.setChengJiaoLiangE sets it to this tick's
         * ChengJiaoLiang minus the previous tick's (1500 after 1200 gives 300), and the first tick
         * in the list keeps its default of 0.
         */
        long ChengJiaoLiangE;


        public long getShiJian() {
            return ShiJian;
        }

        public float getChengJiaoJia() {
            return ChengJiaoJia;
        }

        public long getChengJiaoLiang() {
            return ChengJiaoLiang;
        }

        public long getChengJiaoE() {
            return ChengJiaoE;
        }

        public long getChengJiaoDanBiShu() {
            return ChengJiaoDanBiShu;
        }

        public void setShiJian(long shiJian) {
            ShiJian = shiJian;
        }

        public void setChengJiaoJia(float chengJiaoJia) {
            ChengJiaoJia = chengJiaoJia;
        }

        public void setChengJiaoLiang(long chengJiaoLiang) {
            ChengJiaoLiang = chengJiaoLiang;
        }

        public void setChengJiaoE(long chengJiaoE) {
            ChengJiaoE = chengJiaoE;
        }

        public void setChengJiaoDanBiShu(long chengJiaoDanBiShu) {
            ChengJiaoDanBiShu = chengJiaoDanBiShu;
        }

        public long getChengJiaoLiangE() {
            return ChengJiaoLiangE;
        }

        public void setChengJiaoLiangE(long chengJiaoLiangE) {
            ChengJiaoLiangE = chengJiaoLiangE;
        }


        public int getMaiMaiFangXiang() {
            return MaiMaiFangXiang;
        }

        public void setMaiMaiFangXiang(int maiMaiFangXiang) {
            MaiMaiFangXiang = maiMaiFangXiang;
        }

        // Newer ticks (larger ShiJian) sort first
        @Override
        public int compareTo(Object o) {
            // A null argument makes this tick compare greater than it.
            if (o == null) {
                return 1;
            }
            // With this ShiJian 100 and the other 90, the difference 10 is negated to -10, so this
            // tick sorts first; the long difference is cast to int, so the ordering holds only for
            // time gaps that fit in an int.
            return -(int) (this.getShiJian() - ((TickData) o).getShiJian());
        }
    }

}
