/*
 * Holds a profit response: Data has an Id and per-Obj entries whose dated InData rows carry seven
 * double amounts and a string dw.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10Profit extends BaseResp implements Serializable {

    Data Data;

    public Data getData() {
        return Data;
    }

    public static final class Data {
        public int Id;
        public List<RepDataF10CwtsLrfpbzyOutput> RepDataF10CwtsLrfpbzyOutput;

        public static class RepDataF10CwtsLrfpbzyOutput {

            public String Obj;
            public List<InData> Data;

            public static class InData {
                /**
                 * The double fields default to 0 when a row never sets them, so a zero cannot be
                 * told apart from a missing value.
                 */
                public String date;
                public double jlr;
                public double yysr;
                public double lrze;
                public double yylr;
                public double yycb;
                public double yywszje;
                public double tzsy;
                public String dw;
            }
        }
    }
}
