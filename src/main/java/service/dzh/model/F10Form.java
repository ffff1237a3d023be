/*
 * Holds a response nested three levels deep: each RepDataF10ZygcOutput entry, tagged by Obj, holds
 * InData periods keyed by date, and each period holds InInData rows with hy, a numeric zysr and a
 * string zysrzb.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10Form extends BaseResp implements Serializable {

    Data Data;

    public Data getData() {
        return Data;
    }

    public static final class Data {
        public int getId() {
            return Id;
        }

        public int Id;

        public List<RepDataF10ZygcOutput> getRepDataF10ZygcOutput() {
            return RepDataF10ZygcOutput;
        }

        public List<RepDataF10ZygcOutput> RepDataF10ZygcOutput;

        public static final class RepDataF10ZygcOutput {
            public String Obj;
            public List<InData> Data;

            public static final class InData {
                public String date;
                /**
                 * Field names mix cases across levels (date and data here, Obj and Data one level
                 * up), so code reading them must use each spelling exactly as it stands.
                 */
                public List<InInData> data;

                public static final class InInData {
                    public String hy;
                    public double zysr;
                    public String zysrzb;
                }
            }
        }
    }
}
