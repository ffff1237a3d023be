/*
 * Parses a JSON response into the Tick it owns and keeps at most 16 ticks, then derives each
 * tick's volume change from the one before it. parseTick walks Data.JsonTbl.data[0][0] and matches
 * its head array of column names, by index, against the first row of its data array. The Obj
 * column sets the tick's Obj, and each row in the Data column's data array becomes a TickData
 * passed to addData. setChengJiaoLiangE then runs over the whole list. Repeated calls add to the
 * same list, so ticks from earlier parses stay in the window.
 */
package service.dzh.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickBean {
    /**
     * Created with the object and given an empty list in the constructor, so addData's null checks
     * pass from the first call.
     */
    Tick tick =new Tick();
    public TickBean() {
        tick.Data=new ArrayList<>();
    }
    public Tick getTick() {
        return tick;
    }
    public void  parseTick(String res)
    {
        try {
            // Both lookups parse res again and follow the same path; any missing key or wrong type
            // throws JSONException, handled below.
            JSONArray head=new JSONObject(res).getJSONObject("Data").getJSONObject("JsonTbl").getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONArray("head");
            JSONArray root=new JSONObject(res).getJSONObject("Data").getJSONObject("JsonTbl").getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONArray("data").getJSONArray(0);
            JSONObject jsonData;
            JSONArray jsonBean,jsonObj;
            Tick.TickData tickData;
            // Position i names the column in head and picks the matching cell in root.
            for (int i = 0; i < head.length(); i++) {
                if(head.getString(i).equals("Obj"))
                {
                    tick.setObj(root.getString(i));
                }
                else if(head.getString(i).equals("Data")) {
                    // optJSONObject yields null when the cell is not an object, so a missing or
                    // malformed Data cell adds no ticks and raises no error.
                    jsonData = root.optJSONObject(i);
                    if (jsonData != null) {
                        jsonBean = jsonData.optJSONArray("data");
                        if (jsonBean != null) {
                            for (int j = 0; j < jsonBean.length(); j++) {
                                // Each row must hold at least nine positional values; a shorter
                                // row throws, which stops the rest of the parse and skips
                                // setChengJiaoLiangE, although ticks already added stay.
                                jsonObj=jsonBean.getJSONArray(j);
                                tickData=new Tick.TickData();
                                tickData.setShiJian(jsonObj.getLong(0));
                                tickData.setChengJiaoJia( (float)jsonObj.getDouble(1));
                                tickData.setChengJiaoLiang(jsonObj.getLong(2));
                                tickData.setChengJiaoE(jsonObj.getLong(3));
                                tickData.setChengJiaoDanBiShu(jsonObj.getLong(4));
                                tickData.setMaiMaiFangXiang(jsonObj.getInt(5));
                                tickData.setDanCiChengJiaoLiang(jsonObj.getInt(6));
                                tickData.setDanCiChengJiaoE(jsonObj.getInt(7));
                                tickData.setDanCiChengJiaoDanBiShu(jsonObj.getInt(8));
                                addData(tickData);
                            }
                        }
                    }
                }
            }
            // Runs after all rows are added, so the differences match the final window.
            setChengJiaoLiangE();
        } catch (JSONException e) {
            // Failure is only printed, so a caller cannot tell a failed parse from one that found
            // no ticks.
            e.printStackTrace();
        }
    }
    // Keeps at most 16 ticks, dropping the oldest
    public void addData(Tick.TickData data)
    {
        if(tick!=null) {
            if (tick.getData() != null) {
                // Holding 16, a 17th call removes index 0 and then appends, so the size stays 16.
                if (tick.getData().size() < 16) {
                    tick.getData().add(data);
                } else {
                    tick.getData().remove(0);
                    tick.getData().add(data);
                }
            }
        }
    }
    public void setChengJiaoLiangE()
    {
        if(tick!=null) {
            // Needs at least two ticks: with ChengJiaoLiang 1000, 1250 and 1400 the second gets
            // 250 and the third 150, while index 0 is never written here and keeps whatever it
            // had.
            if (tick.getData() != null&&tick.getData().size() >1) {
                for(int i=1;i<tick.getData().size();i++)
                {
                    tick.getData().get(i).setChengJiaoLiangE(tick.getData().get(i).getChengJiaoLiang()-tick.getData().get(i-1).getChengJiaoLiang());
                }
            }
        }
    }
}
