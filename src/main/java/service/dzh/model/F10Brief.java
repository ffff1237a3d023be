/*
 * Response model whose Data holds an Id and a list of RepDataF10GsgkOutput rows. Each row is a set
 * of public String fields, so values such as dates, codes and phone numbers arrive unparsed and
 * callers must convert them themselves.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.List;

public class F10Brief extends BaseResp implements Serializable{
    Data Data;
    public Data  getData(){
        return Data;
    }
    public static final class Data {
        public  int Id;
        public List<RepDataF10GsgkOutput> RepDataF10GsgkOutput; // 公司概况
        public  static final class RepDataF10GsgkOutput{
                 public String gsmc;//公司名称
                 public String gswz;//	公司网址
                 public String dh;//	电话
                 public String dsz;//	董事长
                 public String dmdzyx;//	电子电邮地址
                 public String sshy;//	所属行业
                 public String dm;//	代码
                 public String ssrq;//	成立日期
                 public String zcdz;//	注册地址
                 public String zyfw;//	主营范围


        }
        public int getId() {
            return Id;
        }

        public List<RepDataF10GsgkOutput> getRepDataF10GsgkOutput() {
            return RepDataF10GsgkOutput;
        }

    }
}
