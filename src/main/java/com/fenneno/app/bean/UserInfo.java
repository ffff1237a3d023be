/*
 * Serializable account record with token fields, profile data, a nested OAuthUser and a
 * WeeChatUser. isVip requires both a non-empty access_token and leaguer equal to 1.
 */
package com.fenneno.app.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class UserInfo implements Serializable {
    public OAuthUser user_info;

    public String access_token;
    public long expires_in;//有效期

    public String start_time;
    public String end_time;

    public String refresh_token;

    public String type;
    public String headimgurl;
    public String nickname;

    public String scope;
    public String mobile = "";

    public String id;
    public long timestamp;

    public String desc;
    public WeeChatUser wechatUser;

    public long lastLiveTime = -1;
    /**
     * Values of zero or below are ignored, so lastLiveTime keeps its previous value, which starts
     * at -1.
     */
    public void updateTime(long updateTime) {
        if(updateTime > 0) {
            this.lastLiveTime = updateTime;
        }
    }

    public boolean isVip() {
        return isValid() && leaguer == 1;
    }

    /**
     * Counts as valid whenever access_token is non-null and non-empty; expires_in is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(access_token);
    }

    /**
     * isVip compares this with 1; the default 0 makes every new record non-VIP.
     */
    public int leaguer = 0;
    public String salt;


    public class OAuthUser implements Serializable {
        public String nickname;
        public String avatar;
    }

    final static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");


}
