/*
 * Response declaring the BaseResp header fields directly. Each result row is an untyped map from
 * string key to value, so readers must cast.
 */
package service.dzh.model;

import java.util.List;
import java.util.Map;

/**
 * 基础信息: 特定条件返回内容
 */
public class DzhStkDataResp {
    public String Qid;
    public int Counter;
    public int Err;
    public Data Data;
    public static class Data {
        public int Id; // 数据类型代号
        public List<Map<String, Object>> RepDataStkData; // 结果集
    }
}
