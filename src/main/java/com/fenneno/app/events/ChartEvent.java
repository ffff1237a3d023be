/*
 * Holds one chart kind as an int, normally one of the constants MIN through BOLL (0 to 8), set at
 * construction and readable through getType or the public field.
 */
package com.fenneno.app.events;

public class ChartEvent {
    public static final int MIN = 0;
    public static final int SELL = 1;
    public static final int TICK = 2;
    public static final int KLINE = 3;
    public static final int L2STAT = 4;
    public static final int MACD=5;
    public static final int KDJ=6;
    public static final int RSI=7;
    public static final int BOLL=8;



    public int type;

    public ChartEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
