/*
 * Response model extending BaseResp. Its Data holds an int Id, which has no getter, and a list of
 * RepDataPaiXu entries, each an Obj and Text string pair with getters and setters. getData and
 * getRepDataPaiXu return null until set.
 */
package service.dzh.model;

import java.util.List;

public class Sort extends BaseResp {
    Data Data;

    public Data getData() {
        return Data;
    }

    public static final class Data {
        int Id;
        List<RepDataPaiXu> RepDataPaiXu;

        public List<RepDataPaiXu> getRepDataPaiXu() {
            return RepDataPaiXu;
        }

        public static final class RepDataPaiXu {
            String Obj;
            String Text;

            public void setObj(String obj) {
                Obj = obj;
            }

            public void setText(String text) {
                Text = text;
            }

            public String getObj() {
                return Obj;
            }

            public String getText() {
                return Text;
            }
        }
    }
}
