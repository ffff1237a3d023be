/*
 * Serializable profile summary with text profile fields, follower and following counts, other int
 * counters and a followedFlag.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class UserNumInfo implements Serializable {


    public String birth;
    public String city;
    public String desc;
    public int followersNum;
    public int followingNum;
    public int getComment;
    public int getLike;
    public int getSystem;
    public String nickname;

    public String sex;

    public int pubComment;

    public boolean followedFlag;

    public String headimgurl;

}
