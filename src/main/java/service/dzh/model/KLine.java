/*
 * Holds one object's bar series: Obj names the object and Data lists KLineData bars in the order
 * they were added. KLineBean creates the list, fills it from parsed responses and merges bars with
 * repeated timestamps; a KLine built any other way starts with a null Data list.
 */
package service.dzh.model;

import java.util.List;

public class KLine {
    /**
     * Data : [{"ChengJiaoDanBiShu":162274.0,"ChengJiaoE":4888226988.0,"ChengJiaoLiang":126979.0,"ChiCang":0,"JieSuanJia":901.5,"KaiPanJia":895.1,"ShiJian":1507795200000,"ShouPanJia":896.8,"ZengCang":0,"ZuiDiJia":890,"ZuiGaoJia":900,"ZuoShou":890.5},{"ChengJiaoDanBiShu":162274.0,"ChengJiaoE":4888226988.0,"ChengJiaoLiang":126979.0,"ChiCang":0,"JieSuanJia":901.5,"KaiPanJia":895.1,"ShiJian":1507795200000,"ShouPanJia":896.8,"ZengCang":0,"ZuiDiJia":890,"ZuiGaoJia":900,"ZuoShou":890.5},{"ChengJiaoDanBiShu":162274.0,"ChengJiaoE":4888226988.0,"ChengJiaoLiang":126979.0,"ChiCang":0,"JieSuanJia":901.5,"KaiPanJia":895.1,"ShiJian":1507795200000,"ShouPanJia":896.8,"ZengCang":0,"ZuiDiJia":890,"ZuiGaoJia":900,"ZuoShou":890.5}]
     * Obj : 600519
     */
    String Obj;
    /**
     * Package-private so KLineBean can assign the list directly; setData replaces it, and getData
     * returns the live list, so changes made through it affect this KLine.
     */
    List<KLineData> Data;

    public String getObj() {
        return Obj;
    }

    public void setObj(String obj) {
        Obj = obj;
    }

    public List<KLineData> getData() {
        return Data;
    }

    public void setData(List<KLineData> data) {
        Data = data;
    }

    /**
     * One bar; parseKLine sets ShiJian, the four prices and the two ChengJiao amounts, so
     * ChengJiaoDanBiShu, ChiCang, ZengCang, JieSuanJia and ZuoShou stay 0 for parsed bars.
     */
    public static class KLineData {

        /**
         * ChengJiaoDanBiShu : 162274.0
         * ChengJiaoE : 4888226988.0
         * ChengJiaoLiang : 126979.0
         * ChiCang : 0
         * JieSuanJia : 901.5
         * KaiPanJia : 895.1
         * ShiJian : 1507795200000
         * ShouPanJia : 896.8
         * ZengCang : 0
         * ZuiDiJia : 890
         * ZuiGaoJia : 900
         * ZuoShou : 890.5
         */

        long ShiJian;

        public long getShiJian() {
            return ShiJian;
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

        public void setChengJiaoLiang(long chengJiaoLiang) {
            ChengJiaoLiang = chengJiaoLiang;
        }

        public void setChengJiaoE(long chengJiaoE) {
            ChengJiaoE = chengJiaoE;
        }

        public void setChengJiaoDanBiShu(long chengJiaoDanBiShu) {
            ChengJiaoDanBiShu = chengJiaoDanBiShu;
        }

        /**
         * These amounts are long because values such as the sample ChengJiaoE of 4888226988 exceed
         * the int limit of 2147483647; a sample value like 126979.0 is held as 126979.
         */
        long ChengJiaoLiang;
        long ChengJiaoE;
        long ChengJiaoDanBiShu;

        public float getKaiPanJia() {
            return KaiPanJia;
        }

        public void setKaiPanJia(float kaiPanJia) {
            KaiPanJia = kaiPanJia;
        }

        public float getZuiGaoJia() {
            return ZuiGaoJia;
        }

        public void setZuiGaoJia(float zuiGaoJia) {
            ZuiGaoJia = zuiGaoJia;
        }

        public float getZuiDiJia() {
            return ZuiDiJia;
        }

        public void setZuiDiJia(float zuiDiJia) {
            ZuiDiJia = zuiDiJia;
        }

        public float getShouPanJia() {
            return ShouPanJia;
        }

        public void setShouPanJia(float shouPanJia) {
            ShouPanJia = shouPanJia;
        }

        /**
         * Prices are float, which keeps about seven significant digits, so a value like 896.8 is
         * stored as the nearest float rather than exactly.
         */
        float KaiPanJia;
        float ZuiGaoJia;
        float ZuiDiJia;
        float ShouPanJia;

        public long getChiCang() {
            return ChiCang;
        }

        public void setChiCang(long chiCang) {
            ChiCang = chiCang;
        }

        public long getZengCang() {
            return ZengCang;
        }

        public void setZengCang(long zengCang) {
            ZengCang = zengCang;
        }

        long ChiCang;
        long ZengCang;
        float JieSuanJia;

        public float getJieSuanJia() {
            return JieSuanJia;
        }

        public void setJieSuanJia(float jieSuanJia) {
            JieSuanJia = jieSuanJia;
        }

        public float getZuoShou() {
            return ZuoShou;
        }

        /**
         * ZuoShou has a getter but no setter, so only code in this package can assign it, and
         * addData leaves it unchanged when it merges a bar.
         */
        float ZuoShou;
    }
}
