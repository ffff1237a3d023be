/*
 * Response model whose Data holds an Id and a list of RepDataF10GdjcSjkzrOutPut rows, each made of
 * the three public Strings obj, sm and mc.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

/**
 * 实控人
 */

public class F10Controller extends BaseResp implements  Serializable{


    Data Data;
    public Data  getData(){
        return Data;
    }
    public static final class Data {
        public  int Id;
        public List<RepDataF10GdjcSjkzrOutPut> RepDataF10GdjcSjkzrOutPut; // 实控人

        public  static  class RepDataF10GdjcSjkzrOutPut{
            public String obj;
            public String sm;
            public String mc;

        }
    }
}
