/*
 * Holds a three-level response: per-Obj entries hold InData snapshots keyed by Date, and each
 * snapshot holds InInData rows that mix string, double and int fields.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10TopTen extends BaseResp implements Serializable {

    Data Data;

    public Data getData() {
        return Data;
    }

    public final static class Data {
        public int Id;
        public List<RepDataF10GdjcSdgdOutput> RepDataF10GdjcSdgdOutput;

        public static class RepDataF10GdjcSdgdOutput {

            public String Obj;
            public List<InData> Data;

            public static class InData {
                public String Date;
                public List<InInData> Data;
                public static class InInData {
                    public String Gdmc;
                    public String Gbxz;
                    public String Zjqk;
                    public double Cgs;
                    public String Zzgs;
                    public String Gsdm;
                    /**
                     * Xh and Gdrs are primitive ints and read 0 when absent; Cgs is a double, so
                     * values past the int limit of 2147483647 still fit.
                     */
                    public int Xh;
                    public int Gdrs;
                }
            }
        }
    }
}
