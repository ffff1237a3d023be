/*
 * Tests the list pages StockActivity opens for a board and for an index. It compares the names
 * each list shows, in adapter order, with names taken from /stkdata block queries. names(page)
 * reads each adapter item as a RepDataStkData entry. names(request) reads ZhongWenJianCheng from
 * every RepDataStkData element of an answer.
 */
package com.fenneno.module.stock;

import android.widget.ListView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import service.dzh.model.StkDataResp;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StockBlockFragmentTest extends StockSteps {

    /** The names a list shows, in order. */
    static List<String> names(StockActivity page) {
        ListView list = page.findViewById(R.id.list_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((StkDataResp.StkData.RepDataStkData) list.getAdapter().getItem(i)).getZhongWenJianCheng());
        return out;
    }

    /** The names of a /stkdata answer, in order. */
    static List<String> names(String request) {
        List<String> out = new ArrayList<>();
        for (com.google.gson.JsonElement row : dzh(request).getAsJsonArray("RepDataStkData"))
            out.add(row.getAsJsonObject().get("ZhongWenJianCheng").getAsString());
        return out;
    }

    /** A board's page lists its stocks by change, an index's page the market's five best and five worst. */
    @Test
    public void boardConstituentsAndIndexTopTen() throws Exception {
        MainActivity main = Launch.main();
        StockActivity.startBlock(main, "银行", "B$991021");
        StockActivity board = Launch.next(main, StockActivity.class);
        // The board list must equal the block query sorted by ZhangFu from highest, with no count
        // given, and it must hold four stocks.
        await(() -> names(board).equals(names("/stkdata?gql=block=银行&orderby=ZhangFu&desc=true&start=0")));
        assertEquals(4, names(board).size());

        StockActivity.startZhishu(main, "上证指数", "SH000001");
        StockActivity index = Launch.next(main, StockActivity.class);
        await(() -> {
            // ten starts with the five highest ZhangFu from the top down, then the five lowest
            // from the bottom up. So item 5 of the page is the lowest of all.
            List<String> ten = names("/stkdata?gql=block=全部A股&orderby=ZhangFu&desc=true&start=0&count=5");
            ten.addAll(names("/stkdata?gql=block=全部A股&orderby=ZhangFu&desc=false&start=0&count=5"));
            // List equality checks order as well as names.
            return names(index).equals(ten);
        });
    }
}
