/*
 * Response wrapper whose public Data carries an Id and a RepDataMobileNews list of StockNewsBean.
 */
package service.dzh.model;

import java.util.List;

public class StockNewsResp extends BaseResp {
    public Data Data;

    public static final class Data {
        public int Id;
        public List<StockNewsBean> RepDataMobileNews;
    }
}
