/*
 * Typed holder for a dividend response: Data carries an Id and a list of RepDataF10GbfhFhkgOutput
 * entries, each tagged by Obj and holding dated InData records. Both the Data field and getData
 * are public, so callers may read it either way.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10Dividend extends BaseResp implements Serializable {
    public Data Data;

    public Data getData() {
        return Data;
    }

    public static final class Data {
        public int Id;
        public List<RepDataF10GbfhFhkgOutput> RepDataF10GbfhFhkgOutput;

        public static final class RepDataF10GbfhFhkgOutput {
            public String Obj;
            public List<InData> Data;

            public static class InData {

                /**
                 * Every value here is a String, so callers must parse numbers and dates
                 * themselves, and an absent value stays null.
                 */
                public String Date;// 公告日期
                public String Gqdjr;//股权登记日
                public String Mgfh;//每股分红（元）
                public String Mgsg;//每股送股(股)
                public String Mgzz;//每股转增(股)
                public String Mgp;//每股配股(股)
                public String Cqcxr;//除权除息日
            }
        }
    }
}
