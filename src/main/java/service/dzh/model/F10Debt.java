/*
 * Response model laid out like F10Cash: Data holds an Id and a list of entries, each an Obj with
 * InData rows. A row keeps date and dw as Strings and four values as doubles.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

/**
 * f10 债务
 */

public class F10Debt  extends BaseResp implements Serializable{

    Data Data;
    public Data  getData(){
        return Data;
    }
    public static final class Data {
        public int Id;
        public List<RepDataF10CwtsZcfzbzyOutput> RepDataF10CwtsZcfzbzyOutput;

        public  static class  RepDataF10CwtsZcfzbzyOutput{
            public List<InData> Data;
            public String Obj;
            public static class  InData{
                public String date;
                public String dw;
                public double zzc;
                public double zfz;
                public double zbgjj;
                public double gdqy;
            }
        }
    }
}
