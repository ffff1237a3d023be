/*
 * Parses a JSON table into the DzhMin held in min and, when asked, into one DzhMin per history
 * entry kept in dayList, then serves rows through one flat index across them. parseMin walks the
 * head array of column names and copies each known column of the matching row into min; the
 * LiShiFenShi column goes to parseHis, which rebuilds dayList. Every row passes through addData,
 * which merges it into the last row when their ShiJian values match. Every parsed row, from any
 * day, is also passed to min's setMaxChengJiaoLiang and calcChengJiaoJia. Call setZhangdie after
 * parsing to refresh the value getZhangdie returns.
 */
package service.dzh.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinBean {
    public static final String TAG = MinBean.class.getSimpleName();

    /**
     * Parse writes here directly even for history rows, and get falls back to it when the day
     * block is past dayList.
     */
    DzhMin min;
    /**
     * Cleared and refilled by each parseHis call; entry n is day block n for get.
     */
    final List<DzhMin> dayList;
    /**
     * Cached value for getZhangdie; starts at 0.01f and setZhangdie only ever raises it.
     */
    float zhangdie = 0.01f;

    public MinBean() {
        min = new DzhMin();
        dayList = new ArrayList<>();
    }

    public DzhMin getMin() {
        return min;
    }

    public List<DzhMin> getDayList() {
        return dayList;
    }

    /**
     * Splits a flat index into blocks of 241: idx 500 gives n = 2 and m = 18, so with at least
     * three entries in dayList it reads dayList.get(2) at the offset plus 18, and with fewer it
     * reads min at the same position. Any exception, such as a position past the day's rows or
     * before row 0 from a negative idx, is swallowed and null is returned.
     */
    public DzhMin.MinData get(int idx) {
        DzhMin.MinData data = null;
        try {
            if (min == null) {
                data = null;
            } else {
                int n = idx / 241;
                int m = idx % 241;
                DzhMin tmpMin = min;
                if (n < dayList.size()) {
                    tmpMin = dayList.get(n);
                }
                List<DzhMin.MinData> tmpList = tmpMin.getData();
                // Rows are read from the chosen day's list, offset by the JiHeJingJiaDianShu count of
                // that day.
                data = tmpList.get(tmpMin.getJiHeJingJiaDianShu() + m);
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Reads the path Data, JsonTbl, data[0][0] twice, taking its head array of column names and
     * the first row of its data array, and parses them into min. A JSONException is printed and
     * swallowed, leaving min with whatever parse had already written, which may include a cleared
     * row list.
     */
    public void parseMin(String res, boolean day5) {
        try {
            JSONArray head = new JSONObject(res).getJSONObject("Data").getJSONObject("JsonTbl").getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONArray("head");
            JSONArray root = new JSONObject(res).getJSONObject("Data").getJSONObject("JsonTbl").getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONArray("data").getJSONArray(0);
            parse(head, root, min, day5);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * head and root are parallel arrays: head.getString(i) names the value at root index i.
     */
    private void parse(JSONArray head, JSONArray root, DzhMin dzhMin, boolean day5) throws JSONException {
        // When head names QingPan or JiHeJingJiaDianShu, the old rows are cleared before any are
        // added; without either key, new rows are appended to the existing list or merged into its
        // last row.
        for (int i = 0; i < head.length(); i++) {
            if (head.getString(i).equals("QingPan") || head.getString(i).equals("JiHeJingJiaDianShu")) {
                dzhMin.getData().clear();
            }
        }

        // Columns are handled in head order, which matters for LiShiFenShi: parseHis copies min's
        // ZuoShou and Obj, so those columns must come earlier in head for history days to get this
        // response's values.
        for (int i = 0; i < head.length(); i++) {
            if (head.getString(i).equals("Obj")) {
                dzhMin.setObj(root.getString(i));
            } else if (head.getString(i).equals("Data")) {
                JSONObject jsonData = root.optJSONObject(i);
                if (jsonData != null) {
                    jsonData.getJSONArray("head");
                    JSONArray dataArray = jsonData.getJSONArray("data");

                    if (dataArray != null) {
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONArray dataObj = dataArray.getJSONArray(j);

                            DzhMin.MinData minData = new DzhMin.MinData();
                            // Each row is a positional array holding ShiJian, ChengJiaoJia,
                            // ChengJiaoLiang, ChengJiaoE and JunJia at indexes 0 to 4.
                            minData.setShiJian(dataObj.getLong(0));
                            minData.setChengJiaoJia((float) dataObj.getDouble(1));
                            minData.setChengJiaoLiang(dataObj.getLong(2));
                            minData.setChengJiaoE(dataObj.getLong(3));
                            minData.setJunJia((float) dataObj.getDouble(4));

                            addData(dzhMin, minData);

                            dzhMin.setMaxChengJiaoLiang(minData.getChengJiaoLiang());

                            dzhMin.calcChengJiaoJia(minData.getChengJiaoJia());
                            // When called from parseMin, dzhMin is min itself, so these two calls
                            // repeat the two just above on the same object.
                            min.setMaxChengJiaoLiang(minData.getChengJiaoLiang());
                            min.calcChengJiaoJia(minData.getChengJiaoJia());

                        }
                    }
                }
            } else if (head.getString(i).equals("RiQi")) {
                dzhMin.setRiQi(root.getLong(i));
            } else if (head.getString(i).equals("ShiQu")) {
                dzhMin.setShiQu(root.getInt(i));
            } else if (head.getString(i).equals("JiHeJingJiaDianShu")) {
                dzhMin.setJiHeJingJiaDianShu(root.getInt(i));
            } else if (head.getString(i).equals("JiaoYiShiJianDuan")) {
                // trading session field is ignored
            } else if (head.getString(i).equals("ZuoShou")) {
                dzhMin.setZuoShou((float) root.getDouble(i));

            } else if (head.getString(i).equals("QingPan")) {
                dzhMin.setQingPan(root.getInt(i));
            } else if (head.getString(i).equals("LiShiFenShi")) {
                // History is parsed only when day5 is true; a failure there is printed, and the
                // remaining columns are still read.
                if (day5)
                    try {
                        JSONObject jsonData = root.optJSONObject(i);
                        if (jsonData != null) {
                            jsonData.getJSONArray("head");
                            JSONArray dataDays = jsonData.getJSONArray("data");
                            parseHis(dataDays);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }
        }
        // Passes candidate differences from ZuoShou to setZhangdie: one for each row of min with a
        // positive price while ZuoShou is positive, then the max and min ChengJiaoJia. For
        // example, price 10.5 with ZuoShou 10.0 passes 0.5. How the candidates combine is decided
        // inside DzhMin.
        try {
            List<DzhMin.MinData> dataList = min.getData();
            if (dataList != null) {
                for (DzhMin.MinData data : dataList) {
                    float chengjiaojia = data.getChengJiaoJia();
                    float zuoshou = min.getZuoShou();
                    if (chengjiaojia > 0 && zuoshou > 0)
                        dzhMin.setZhangdie((chengjiaojia - zuoshou));
                }
            }
            dzhMin.setZhangdie(dzhMin.getMaxChengJiaoJia() - dzhMin.getZuoShou());
            dzhMin.setZhangdie(dzhMin.getMinChengJiaoJia() - dzhMin.getZuoShou());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getZhangdie() {
        return zhangdie;
    }

    /**
     * Takes the largest getZhangdie among min and the dayList entries that have a non-null row
     * list, and keeps it only if it exceeds the cached value. With min at 0.3 and days at 0.5 and
     * 0.2 the result is 0.5; a later call that finds only 0.4 leaves 0.5.
     */
    public void setZhangdie() {
        float tmpVal = min.getZhangdie();
        for (DzhMin tmpMin : dayList) {
            if (tmpMin.getData() != null & tmpMin.getZhangdie() > tmpVal) {
                tmpVal = tmpMin.getZhangdie();
            }
        }
        if (tmpVal > zhangdie)
            zhangdie = tmpVal;
    }

    /**
     * Each element of dataDays is an array with the day's table object at index 0 and its RiQi at
     * index 1. A day is added to dayList before its rows are read, so a JSONException partway
     * through leaves a partly filled day at the end of the list.
     */
    void parseHis(JSONArray dataDays) throws JSONException {
        if (dataDays != null) {
            dayList.clear();
            for (int i = 0; i < dataDays.length(); i++) {
                JSONArray dayArray = dataDays.getJSONArray(i);
                DzhMin dzhMin = new DzhMin();
                dzhMin.setZuoShou(min.getZuoShou());
                dzhMin.setObj(min.getObj());
                dayList.add(dzhMin);
                JSONObject dataDay = dayArray.getJSONObject(0);

                dzhMin.setRiQi(dayArray.getLong(1));

                dataDay.getJSONArray("head");
                JSONArray dataArray = dataDay.getJSONArray("data");

                if (dataArray != null) {
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONArray dataObj = dataArray.getJSONArray(j);

                        DzhMin.MinData minData = new DzhMin.MinData();
                        minData.setShiJian(dataObj.getLong(0));
                        minData.setChengJiaoJia((float) dataObj.getDouble(1));
                        minData.setChengJiaoLiang(dataObj.getLong(2));
                        minData.setChengJiaoE(dataObj.getLong(3));
                        minData.setJunJia((float) dataObj.getDouble(4));

                        addData(dzhMin, minData);

                        dzhMin.setMaxChengJiaoLiang(minData.getChengJiaoLiang());
                        dzhMin.calcChengJiaoJia(minData.getChengJiaoJia());
                        // History rows are passed to min's methods as well, just as in parse.
                        min.setMaxChengJiaoLiang(minData.getChengJiaoLiang());
                        min.calcChengJiaoJia(minData.getChengJiaoJia());

                        try {
                            float chengjiaojia = minData.getChengJiaoJia();
                            float zuoshou = min.getZuoShou();


                            // Unlike parse, this checks only for a positive price, not a positive
                            // ZuoShou, and it makes the three setZhangdie calls after every row;
                            // errors are swallowed.
                            if (chengjiaojia > 0)
                                dzhMin.setZhangdie((chengjiaojia - zuoshou));
                            dzhMin.setZhangdie(dzhMin.getMaxChengJiaoJia() - dzhMin.getZuoShou());
                            dzhMin.setZhangdie(dzhMin.getMinChengJiaoJia() - dzhMin.getZuoShou());
                        } catch (Exception e) {
                        }

                    }
                }
            }
        }
    }

    /**
     * Ignores a null DzhMin or a null row list. A row whose ShiJian equals the last row's
     * overwrites that row in place: with a last ShiJian of 1000, a new 1000 keeps one row and a
     * new 1001 adds a second. Only the last row is compared, so an earlier ShiJian that arrives
     * later is still appended.
     */
    public void addData(DzhMin dzhMin, DzhMin.MinData curMinData) {
        if (dzhMin == null || dzhMin.getData() == null) {
            return;
        }
        if (dzhMin.getData().size() == 0) {
            dzhMin.getData().add(curMinData);
        } else {
            DzhMin.MinData lastData = dzhMin.getData().get(dzhMin.getData().size() - 1);
            if (lastData.getShiJian() == curMinData.getShiJian()) {
                lastData.setJunJia(curMinData.getJunJia());
                lastData.setChengJiaoJia(curMinData.getChengJiaoJia());
                lastData.setShiJian(curMinData.getShiJian());
                lastData.setChengJiaoE(curMinData.getChengJiaoE());
                lastData.setChengJiaoLiang(curMinData.getChengJiaoLiang());
            } else {
                dzhMin.getData().add(curMinData);
            }
        }
    }

}
