package service.dzh;

import com.android.frame.net.WebSocketMessage;
import com.android.frame.util.BusProvider;

/**
 * Builders for the requests sent on the quote gateway's WebSocket. Each one posts the request
 * text (a path with its query) as a WebSocketMessage; DzhClient sends it on the socket.
 * <p>
 * Every request carries the caller's qid, and the gateway answers with JSON whose "Qid" is that
 * qid, "Err" 0 on success, and the payload under "Data". sub=1 asks the gateway to keep pushing
 * updates under the same qid until "/cancel?qid=..." is sent; sub=0 asks for one answer.
 * objs are codes joined with commas, e.g. "SH000001,SZ399001".
 */
public final class DzhConsts {

    /**
     * Columns of the five-level order book read by StkDataSell.
     */
    private static final String FIELD_SELL = "WeiTuoMaiRuJia1,WeiTuoMaiRuJia2,WeiTuoMaiRuJia3,WeiTuoMaiRuJia4,WeiTuoMaiRuJia5,"
            + "WeiTuoMaiChuJia1,WeiTuoMaiChuJia2,WeiTuoMaiChuJia3,WeiTuoMaiChuJia4,WeiTuoMaiChuJia5,"
            + "WeiTuoMaiRuLiang1,WeiTuoMaiRuLiang2,WeiTuoMaiRuLiang3,WeiTuoMaiRuLiang4,WeiTuoMaiRuLiang5,"
            + "WeiTuoMaiChuLiang1,WeiTuoMaiChuLiang2,WeiTuoMaiChuLiang3,WeiTuoMaiChuLiang4,WeiTuoMaiChuLiang5,"
            + "ZuoShou";

    /**
     * Main-force flow column of the daily Level-2 statistics.
     */
    private static final String FIELD_L2STAT_DAY2 = "ShiJian,ZhuLiZiJinE";

    /**
     * The whole A-share market, as a gql block.
     */
    private static final String BLOCK_ALL = "全部A股";

    private DzhConsts() {
    }

    private static void send(String request) {
        BusProvider.getInstance().post(new WebSocketMessage(request));
    }

    /**
     * Stops the pushes of the request sent under qid.
     */
    public static void dzh_cancel(String qid) {
        send("/cancel?qid=" + qid);
    }

    /**
     * Quotes of the given codes, in the order given, from start. Reply: StkDataResp.
     */
    public static void dzh_stkdata(String objs, int start, int sub, String qid) {
        send("/stkdata?obj=" + objs + "&start=" + start + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Full quote of one code. Reply: StkDataDetail.
     */
    public static void dzh_stkdata_detail(String obj, int sub, String qid) {
        send("/stkdata?obj=" + obj + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Five-level order book of one code. Reply: StkDataSell.
     */
    public static void dzh_stkdata_sell(String obj, int sub, String qid) {
        send("/stkdata?obj=" + obj + "&field=" + FIELD_SELL + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Quotes of the given codes ordered by the column orderby (desc true: largest first), from
     * start. Block codes (B$...) also carry their leading stock, LingZhangGu. Reply: StkDataResp.
     */
    public static void dzh_stkdata_orderby(String objs, String orderby, boolean desc, int start, int sub, String qid) {
        send("/stkdata?obj=" + objs + "&orderby=" + orderby + "&desc=" + desc + "&start=" + start
                + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Quotes of the stocks of the block named name, ordered by orderby. Reply: StkDataResp.
     */
    public static void dzh_stkdata_theme_orderby(String name, String orderby, boolean desc, int start, int sub, String qid) {
        send("/stkdata?gql=block=" + name + "&orderby=" + orderby + "&desc=" + desc + "&start=" + start
                + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Ranking of the whole A-share market by orderby: count rows from start (count 0: all rows).
     * Reply: StkDataResp.
     */
    public static void dzh_stkdata_gql(String orderby, boolean desc, int start, int count, int sub, String qid) {
        send("/stkdata?gql=block=" + BLOCK_ALL + "&orderby=" + orderby + "&desc=" + desc + "&start=" + start
                + "&count=" + count + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * All codes starting with obj (e.g. "B$": the blocks) sorted by ZhangFu, from start.
     * Reply: Sort, Data.RepDataPaiXu[] of {Obj, Text}.
     */
    public static void dzh_sort(String obj, boolean desc, int start, int sub, String qid) {
        send("/sort/range?obj=" + obj + "&field=ZhangFu&desc=" + desc + "&start=" + start + "&sub=" + sub
                + "&qid=" + qid);
    }

    /**
     * Today's minute chart. Reply: JsonTbl read by MinBean.parseMin(res, false).
     */
    public static void dzh_min(String obj, int sub, String qid) {
        send("/quote/min?obj=" + obj + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Minute chart of the last days days, the earlier ones under LiShiFenShi. Reply: JsonTbl read
     * by MinBean.parseMin(res, true).
     */
    public static void dzh_min_days(String obj, int days, int sub, String qid) {
        send("/quote/min?obj=" + obj + "&days=" + days + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Trade ticks. Reply: JsonTbl read by TickBean.parseTick.
     */
    public static void dzh_quote_tick(String obj, int sub, String qid) {
        send("/quote/tick?obj=" + obj + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * K-line of period ("1day", "week", "month", "1min", "5min", "15min", "30min", "60min"),
     * count bars from start (negative: counted back from the newest), split the price adjustment
     * (0 none, 1 forward, 2 backward). Reply: JsonTbl read by KLineBean.parseKLine.
     */
    public static void dzh_kline(String obj, String period, int start, int count, int split, int sub, String qid) {
        send("/quote/kline?obj=" + obj + "&period=" + period + "&start=" + start + "&count=" + count
                + "&split=" + split + "&sub=" + sub + "&qid=" + qid);
    }

    private static void indicator(String name, String obj, String period, int split, int sub, String qid) {
        send("/indicator/calc?obj=" + obj + "&name=" + name + "&period=" + period + "&split=" + split
                + "&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Moving averages MA5, MA10, MA20, MA30 (JieGuo[0..3]). Reply: Indicator.
     */
    public static void dzh_indicator(String obj, String period, int split, int sub, String qid) {
        indicator("MA", obj, period, split, sub, qid);
    }

    /**
     * MACD: DIF, DEA, MACD (JieGuo[0..2]). Reply: Indicator shape, read by MacdBean.parseMacd.
     */
    public static void dzh_macd(String obj, String period, int split, int sub, String qid) {
        indicator("MACD", obj, period, split, sub, qid);
    }

    /**
     * KDJ: K, D, J (JieGuo[0..2]). Reply: Indicator.
     */
    public static void dzh_kdj(String obj, String period, int split, int sub, String qid) {
        indicator("KDJ", obj, period, split, sub, qid);
    }

    /**
     * RSI: RSI1, RSI2, RSI3 (JieGuo[0..2]). Reply: Indicator.
     */
    public static void dzh_rsi(String obj, String period, int split, int sub, String qid) {
        indicator("RSI", obj, period, split, sub, qid);
    }

    /**
     * BOLL: middle, upper, lower band (JieGuo[0..2]). Reply: Indicator.
     */
    public static void dzh_boll(String obj, String period, int split, int sub, String qid) {
        indicator("BOLL", obj, period, split, sub, qid);
    }

    /**
     * Daily Level-2 capital-flow series. Reply: JsonTbl read by L2StatBean.parseL2Stat.
     */
    public static void dzh_l2stat(String obj, int sub, String qid) {
        send("/quote/l2stat?obj=" + obj + "&period=1day&sub=" + sub + "&qid=" + qid);
    }

    /**
     * Daily Level-2 statistics with all columns, count days from start (-1, 1: today). Reply:
     * JsonTbl read by L2StatBean(1).
     */
    public static void dzh_l2stat_day(String obj, int start, int count, int sub, String qid) {
        send("/quote/l2stat?obj=" + obj + "&period=1day&start=" + start + "&count=" + count + "&sub=" + sub
                + "&qid=" + qid);
    }

    /**
     * Daily main-force net flow only, count days from start. Reply: JsonTbl read by L2StatBean(0).
     */
    public static void dzh_l2stat_day2(String obj, int start, int count, int sub, String qid) {
        send("/quote/l2stat?obj=" + obj + "&period=1day&field=" + FIELD_L2STAT_DAY2 + "&start=" + start
                + "&count=" + count + "&sub=" + sub + "&qid=" + qid);
    }
}
