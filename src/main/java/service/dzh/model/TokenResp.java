/*
 * Token response whose getToken returns the first RepDataToken's token when the inherited Err is 0
 * and an empty string otherwise; a null Data or an empty array throws instead.
 */
package service.dzh.model;

public class TokenResp extends BaseResp{
    Data Data;
    public String getToken() {
        if(Err==0)
            return Data.RepDataToken[0].token;
        else
            return "";
    }
    public static final class Data {
        int Id;

        RepDataToken[] RepDataToken;

        public static final class RepDataToken {
            String appid;
            long duration;
            long create_time;
            String token;
            int result ;
        }
    }
}
