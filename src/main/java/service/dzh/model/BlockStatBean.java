/*
 * Parses a JSON reply into the BlockStat it owns and derives that object's overall ZiJinJingE.
 * parseBlockStat refills the list point by point through addData and then calls setZiJinJingE,
 * which scans the points for the largest magnitude.
 */
package service.dzh.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockStatBean {

    /**
     * The constructor creates the list, so addData and setZiJinJingE find it non-null unless a
     * caller replaces it through setData.
     */
    BlockStat blockStat =  new BlockStat();

    public BlockStatBean(){
        blockStat.Data = new ArrayList<>();
    }

    public BlockStat getBlockStat() {
        return blockStat;
    }

    public void parseBlockStat(String res){
        try {
            JSONObject jsonObject = new JSONObject(res);

            // Walks Data, then the first element of RepDataTongJiApp, then its ZiJinLiuXiang
            // array. A missing key or an empty RepDataTongJiApp throws before the clear, so the
            // earlier points stay.
            JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("RepDataTongJiApp").
                    getJSONObject(0).getJSONArray("ZiJinLiuXiang");
            blockStat.Data.clear();
            for(int i = 0 ; i < jsonArray.length();i++) {
                // Entries that are not JSON objects are skipped. An object lacking ShiJian or
                // ZiJinJingE throws, leaving the points read so far in the list and the overall
                // value not recomputed.
                JSONObject jsonData = jsonArray.optJSONObject(i);
                if(jsonData != null){
                    BlockStat.StatData statData = new BlockStat.StatData();
                    statData.setShiJian(jsonData.getLong("ShiJian"));
                    statData.setZiJinJingE(jsonData.getLong("ZiJinJingE"));
                    addData(statData);
                }
            }

            setZiJinJingE();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addData(BlockStat.StatData data){
        if(blockStat == null || blockStat.getData() == null) return;
        blockStat.getData().add(data);
    }

    public void setZiJinJingE(){
        if(blockStat == null || blockStat.getData() == null) return;
        // Example: points of -300, 120 and 50 give 300; an empty list gives 0.
        long max = 0;
        // 取绝对值最大的那个值
        for( int i = 0 ; i < blockStat.getData().size(); i++){
            long jinjingE = Math.abs(blockStat.getData().get(i).getZiJinJingE());
            if(max < jinjingE)
                max = jinjingE;
        }
        blockStat.setZiJinJingE(max);
    }
}
