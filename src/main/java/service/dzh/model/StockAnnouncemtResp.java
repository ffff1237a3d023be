/*
 * Response model whose Data exposes a public Id and a list of raw string-keyed maps with Object
 * values.
 */
package service.dzh.model;

import java.util.List;
import java.util.Map;

public class StockAnnouncemtResp extends BaseResp {
    public Data Data;

    public static class Data {
        public int Id;
        public List<Map<String, Object>> RepDataStockAnnouncemt;

    }
}
