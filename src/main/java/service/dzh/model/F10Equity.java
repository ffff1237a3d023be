/*
 * Holds an equity response: Data has an Id and a list of entries keyed by Obj, each with dated
 * InData rows carrying the numeric fields Zgb and Ltgf.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10Equity extends BaseResp implements Serializable {

    /**
     * Package-private, so code outside the package reads it only through getData, which returns
     * null until something assigns it.
     */
    Data Data;

    public Data getData() {
        return Data;
    }

    public static final class Data {
        public int Id;
        public List<RepDataF10GbfhGbjgOutput> RepDataF10GbfhGbjgOutput;

        public static class RepDataF10GbfhGbjgOutput {
            public String Obj;
            public List<InData> Data;

            public static class InData {
                public String Date;
                public double Zgb;
                public double Ltgf;
            }
        }
    }
}
