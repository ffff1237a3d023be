/*
 * Holds a major-holder response: Data has an Id and a flat list of RepDataF10GdjcKggdOutPut
 * records, with no dated inner list, each carrying obj plus six string fields such as mc and clrq.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10MajorHolder extends BaseResp implements Serializable {

    Data Data;

    public Data getData() {
        return Data;
    }


    public static final class Data {
        public int Id;
        public List<RepDataF10GdjcKggdOutPut> RepDataF10GdjcKggdOutPut;

        public static class RepDataF10GdjcKggdOutPut {
            public String obj;
            public String mc;
            public String clrq;
            public String zczb;
            public String frdb;
            public String qylx;
            public String jyyw;
        }
    }

}
