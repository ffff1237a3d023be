package service.dzh.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the MACD reply of DzhConsts.dzh_macd, which has the Indicator shape.
 */
public class MacdBean {

    Macd macd = new Macd();

    /**
     * Data starts as an empty list, so getMacd().getData() is never null.
     */
    public MacdBean() {
        macd.Data = new ArrayList<>();
    }

    public Macd getMacd() {
        return macd;
    }

    /**
     * Reads Data.RepDataZhiBiaoShuChu[0].ShuJu: each entry's ShiJian and its JieGuo values DIF,
     * DEA and MACD, in that order. The new series replaces the old one. A reply without that path
     * keeps the old series; a malformed entry ends the parse with the entries read so far.
     */
    public void parseMacd(String res) {
        try {
            JSONArray shuJu = new JSONObject(res).getJSONObject("Data")
                    .getJSONArray("RepDataZhiBiaoShuChu").getJSONObject(0)
                    .getJSONArray("ShuJu");
            macd.Data.clear();
            for (int i = 0; i < shuJu.length(); i++) {
                JSONObject item = shuJu.getJSONObject(i);
                JSONArray jieGuo = item.getJSONArray("JieGuo");
                Macd.MacdData data = new Macd.MacdData();
                data.ShiJian = item.getLong("ShiJian");
                data.Dif = (float) jieGuo.getDouble(0);
                data.Dea = (float) jieGuo.getDouble(1);
                data.M = (float) jieGuo.getDouble(2);
                macd.Data.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
