/*
 * Response whose Data lists DzhNewStockInfo records; it declares Qid, Counter and Err itself
 * instead of extending BaseResp.
 */
package service.dzh.model;

import java.util.List;

public class DzhNewStockResp {
    // 基础信息
    public String Qid;
    public int Counter;
    public int Err;
    public Data Data;// 数据
    public static class Data {
        public int Id;
        public List<DzhNewStockInfo> RepDataNewStockInfo;
    }
}
