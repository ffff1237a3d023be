package service.dzh.model;

import java.util.List;

/**
 * MACD series filled by MacdBean, one entry per bar.
 */
public class Macd {
    List<MacdData> Data;

    public List<MacdData> getData() {
        return Data;
    }

    /**
     * ShiJian in seconds; M is the MACD bar.
     */
    public static class MacdData {
        long ShiJian;
        float Dif;
        float Dea;
        float M;

        public long getShiJian() {
            return ShiJian;
        }

        public float getDif() {
            return Dif;
        }

        public float getDea() {
            return Dea;
        }

        public float getM() {
            return M;
        }
    }
}
