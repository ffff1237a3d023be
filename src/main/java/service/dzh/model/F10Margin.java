/*
 * Holds a margin response: Data has an Id and a list of entries, which carry no Obj field, each
 * holding dated InData rows of float values.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10Margin extends BaseResp implements Serializable {
    Data Data;

    public Data getData() {
        return Data;
    }

    /**
     * Data and its nested types are inner, not static, classes, so each instance can only be
     * created with an enclosing instance.
     */
    public final class Data implements Serializable {
        public int Id;
        public List<RepDataF10DstxRzrqOutput> RepDataF10DstxRzrqOutput;

        public class RepDataF10DstxRzrqOutput implements Serializable {

            public List<InData> Data;

            public class InData {
                public String date;
                public float rqye;
                public float rqyl;
                public float rqmcl;
                public float rzmre;
                public float rzje;
            }
        }
    }
}
