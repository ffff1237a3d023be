/*
 * Response model whose Data holds an Id and a list of RepDataF10CwtsXjllbzyOutput entries, each an
 * Obj string with a list of InData rows. A row keeps date and dw as Strings and four amounts as
 * doubles.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

/**
 * f10 资金表
 */

public class F10Cash  extends BaseResp implements Serializable{

    Data Data;
    public Data  getData(){
        return Data;
    }
    public static final class Data {
        public  int Id;
        public List<RepDataF10CwtsXjllbzyOutput> RepDataF10CwtsXjllbzyOutput;

        public  static class RepDataF10CwtsXjllbzyOutput{
            public  String Obj;
            public  List<InData> Data;

            public  static class InData{
                public String date;
                public String dw;
                public  double xjjzje;
                public  double tzxjje;
                public  double czxjje;
                public  double jyxjje;
            }

        }

    }
}
