/*
 * Serializable profile record with openid, unionid, nickname, sex as an int, location fields,
 * avatar URL and language.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class WeeChatUser implements Serializable {

    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String language;
    public String unionid;
}
