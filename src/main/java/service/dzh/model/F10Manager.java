/*
 * Holds a management response: Data lists per-obj entries, each with InData rows of xm and zw
 * strings plus numeric qmcgs and xc.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10Manager extends BaseResp implements Serializable {

    /**
     * Public as well as returned by getData; unlike several sibling types, Data here is not final,
     * so it can be subclassed.
     */
    public Data Data;

    public Data getData() {
        return Data;
    }

    public static class Data {
        public List<RepDataF10GlcOutPut> RepDataF10GlcOutPut;
        public int Id;

        public static class RepDataF10GlcOutPut {
            public String obj;
            public List<InData> data;

            public static class InData {
                public String xm;
                public String zw;
                public double qmcgs;
                public double xc;
            }
        }
    }


}
