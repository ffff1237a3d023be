/*
 * Holds a financial-target response: Data has an Id and per-Obj entries whose dated InData rows
 * store every value, jbmgsy through jqjzcsyl, as a string.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10Target extends BaseResp implements Serializable {
    Data Data;

    public Data getData() {
        return Data;
    }

    public static final class Data {
        public int Id;
        public List<RepDataF10CwtsZycwzbOutput> RepDataF10CwtsZycwzbOutput;

        public static class RepDataF10CwtsZycwzbOutput {
            public String Obj;
            public List<InData> Data;

            public static class InData {
                /**
                 * Strings stay null for an absent value, unlike primitive fields in sibling types,
                 * which would read as zero.
                 */
                public String date;
                public String jbmgsy;
                public String mgwfplr;
                public String mgjzc;
                public String mggjj;
                public String mgjyxjll;
                public String jqjzcsyl;
            }
        }
    }
}
