/*
 * Turns a tabular JSON response into a KLine: parseKLine finds the column names and one row of
 * values, reads Obj and the bar arrays from that row, and passes each bar to addData, which
 * appends it or merges it into the last bar when their ShiJian match. The KLine and its list are
 * created once in the constructor and reused across calls.
 */
package service.dzh.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KLineBean {

    KLine kLine;

    /**
     * Returns the live KLine, not a copy, so later parseKLine calls change what callers already
     * hold.
     */
    public KLine getKLine() {
        return kLine;
    }

    public KLineBean() {
        super();
        kLine = new KLine();
        kLine.Data = new ArrayList<>();
    }

    public void parseKLine(String res) {
        try {
            // Parses res twice and follows Data.JsonTbl.data[0][0]; head is the array of column
            // names, and data[0] below is the single row whose values line up with it by index.
            JSONArray jsonHead = new JSONObject(res).getJSONObject("Data")
                    .getJSONObject("JsonTbl").getJSONArray("data")
                    .getJSONArray(0).getJSONObject(0).getJSONArray("head");
            JSONArray jsonRoot = new JSONObject(res).getJSONObject("Data")
                    .getJSONObject("JsonTbl").getJSONArray("data")
                    .getJSONArray(0).getJSONObject(0).getJSONArray("data")
                    .getJSONArray(0);
            // Cleared only after both lookups succeed, so a response missing that path keeps the
            // previous bars; an exception mid-loop keeps the bars read so far.
            kLine.Data.clear();
            for (int i = 0; i < jsonHead.length(); ++i) {
                // For example, head ["Obj","Data"] with row ["600519",{...}] sets Obj from index 0
                // and reads bars from the object at index 1.
                if (jsonHead.getString(i).equals("Obj")) {
                    kLine.setObj(jsonRoot.getString(i));
                } else if (jsonHead.getString(i).equals("Data")) {
                    JSONObject jsonData = jsonRoot.optJSONObject(i);

                    if (jsonData != null) {
                        JSONArray jsonBean = jsonData.optJSONArray("data");
                        if (jsonBean != null) {
                            for (int j = 0; j < jsonBean.length(); ++j) {
                                // Each bar is a positional array: 0 ShiJian, 1 to 4 KaiPanJia,
                                // ZuiGaoJia, ZuiDiJia, ShouPanJia, 5 ChengJiaoLiang, 6 ChengJiaoE;
                                // a shorter array throws and ends parsing.
                                JSONArray jsonObj = jsonBean.getJSONArray(j);
                                KLine.KLineData kLineData = new KLine.KLineData();
                                kLineData.setShiJian(jsonObj.getLong(0));
                                kLineData.setKaiPanJia((float) jsonObj.getDouble(1));
                                kLineData.setZuiGaoJia((float) jsonObj.getDouble(2));
                                kLineData.setZuiDiJia((float) jsonObj.getDouble(3));
                                kLineData.setShouPanJia((float) jsonObj.getDouble(4));
                                kLineData.setChengJiaoLiang(jsonObj.getLong(5));
                                kLineData.setChengJiaoE(jsonObj.getLong(6));
                                addData(kLineData);
                            }
                        }

                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares only with the last bar: timestamps t1, t2, t2 give two bars, the second holding the
     * third's values, while t1, t2, t1 give three. Does nothing if the list has been set to null.
     */
    public void addData(KLine.KLineData data) {
        if (kLine != null && kLine.getData() != null) {
            if (kLine.getData().size() > 0) {
                if (kLine.getData().get(kLine.getData().size() - 1).getShiJian() == data.getShiJian()) {
                    // Same timestamp: update the last entry in place (ZuoShou is kept)
                    KLine.KLineData last = kLine.getData().get(kLine.getData().size() - 1);
                    last.setChengJiaoDanBiShu(data.getChengJiaoDanBiShu());
                    last.setChengJiaoE(data.getChengJiaoE());
                    last.setChengJiaoLiang(data.getChengJiaoLiang());
                    last.setChiCang(data.getChiCang());
                    last.setJieSuanJia(data.getJieSuanJia());
                    last.setKaiPanJia(data.getKaiPanJia());
                    last.setShiJian(data.getShiJian());
                    last.setShouPanJia(data.getShouPanJia());
                    last.setZengCang(data.getZengCang());
                    last.setZuiDiJia(data.getZuiDiJia());
                    last.setZuiGaoJia(data.getZuiGaoJia());
                } else kLine.getData().add(data);
            } else kLine.getData().add(data);
        }
    }
}
