package service.dzh.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Level-2 statistics replies (DzhConsts.dzh_l2stat, dzh_l2stat_day, dzh_l2stat_day2).
 * Type 0 keeps the daily series only; type 1 also takes the detail values of the newest day.
 */
public class L2StatBean {

    final int type;
    L2Stat l2Stat = new L2Stat();

    /**
     * Data starts as an empty list, so getL2Stat().getData() is never null.
     */
    public L2StatBean(int type) {
        this.type = type;
        l2Stat.Data = new ArrayList<>();
    }

    public L2Stat getL2Stat() {
        return l2Stat;
    }

    /**
     * Reads Data.JsonTbl.data[0][0] like KLineBean: head names the columns of data[0], and the
     * "Data" column holds the table of days, {"head":[column names],"data":[[values], ...]},
     * oldest first. Day columns are read by name: ShiJian (seconds) and ZhuLiZiJinE for the
     * series, and with type 1 also the ratios (MaiRuTeDaDanBiLi ... MaiChuXiaoDanBiLi),
     * WeiTuoMaiRu, WeiTuoMaiChu, DaDanLiuRuJinE and DaDanLiuChuJinE of the last day. A missing
     * column reads 0. A reply without that path keeps the old values.
     */
    public void parseL2Stat(String res) {
        try {
            JSONObject table = new JSONObject(res).getJSONObject("Data")
                    .getJSONObject("JsonTbl").getJSONArray("data")
                    .getJSONArray(0).getJSONObject(0);
            JSONArray head = table.getJSONArray("head");
            JSONArray root = table.getJSONArray("data").getJSONArray(0);
            for (int i = 0; i < head.length(); i++) {
                if (head.getString(i).equals("Data")) {
                    JSONObject jsonData = root.optJSONObject(i);
                    if (jsonData != null) {
                        JSONArray dataHead = jsonData.getJSONArray("head");
                        JSONArray rows = jsonData.getJSONArray("data");
                        // -1 when the column is absent, and optLong(-1) reads 0.
                        int shiJian = -1, zhuLiZiJinE = -1;
                        for (int k = 0; k < dataHead.length(); k++) {
                            if (dataHead.getString(k).equals("ShiJian")) shiJian = k;
                            else if (dataHead.getString(k).equals("ZhuLiZiJinE")) zhuLiZiJinE = k;
                        }
                        l2Stat.Data.clear();
                        for (int j = 0; j < rows.length(); j++) {
                            JSONArray row = rows.getJSONArray(j);
                            L2Stat.StatData statData = new L2Stat.StatData();
                            statData.ShiJian = row.optLong(shiJian);
                            statData.ZhuLiZiJinE = row.optLong(zhuLiZiJinE);
                            l2Stat.Data.add(statData);
                            if (type == 1 && j == rows.length() - 1) {
                                parseDetail(dataHead, row);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void parseDetail(JSONArray head, JSONArray row) throws JSONException {
        for (int k = 0; k < head.length(); k++) {
            switch (head.getString(k)) {
                case "MaiRuTeDaDanBiLi":
                    l2Stat.MaiRuTeDaDanBiLi = row.optInt(k);
                    break;
                case "MaiRuDaDanBiLi":
                    l2Stat.MaiRuDaDanBiLi = row.optInt(k);
                    break;
                case "MaiRuZhongDanBiLi":
                    l2Stat.MaiRuZhongDanBiLi = row.optInt(k);
                    break;
                case "MaiRuXiaoDanBiLi":
                    l2Stat.MaiRuXiaoDanBiLi = row.optInt(k);
                    break;
                case "MaiChuTeDaDanBiLi":
                    l2Stat.MaiChuTeDaDanBiLi = row.optInt(k);
                    break;
                case "MaiChuDaDanBiLi":
                    l2Stat.MaiChuDaDanBiLi = row.optInt(k);
                    break;
                case "MaiChuZhongDanBiLi":
                    l2Stat.MaiChuZhongDanBiLi = row.optInt(k);
                    break;
                case "MaiChuXiaoDanBiLi":
                    l2Stat.MaiChuXiaoDanBiLi = row.optInt(k);
                    break;
                case "WeiTuoMaiRu":
                    l2Stat.WeiTuoMaiRu = row.optLong(k);
                    break;
                case "WeiTuoMaiChu":
                    l2Stat.WeiTuoMaiChu = row.optLong(k);
                    break;
                case "DaDanLiuRuJinE":
                    l2Stat.DaDanLiuRuJinE = row.optLong(k);
                    break;
                case "DaDanLiuChuJinE":
                    l2Stat.DaDanLiuChuJinE = row.optLong(k);
                    break;
            }
        }
    }
}
