/*
 * Holds a holder-count response: Data has an Id and per-Obj entries whose dated InData rows keep
 * every value, Hbzj, Gdzhs, Rjcg and Hbbh included, as strings.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10HolderNum extends BaseResp implements Serializable {


    Data Data;

    public Data getData() {
        return Data;
    }

    public static final class Data {
        public int Id;
        public List<RepDataF10GdjcGdhsOutput> RepDataF10GdjcGdhsOutput;

        public static class RepDataF10GdjcGdhsOutput {
            public String Obj;
            public List<InData> Data;

            public static class InData {
                /**
                 * Numbers arrive as strings here, so any arithmetic needs a null check and
                 * explicit parsing first.
                 */
                public String Hbzj;
                public String date;
                public String Gdzhs;
                public String Rjcg;
                public String Hbbh;
            }
        }
    }
}
