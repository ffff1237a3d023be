/*
 * Serializable comment record with its author, reply target, counters and per-viewer flags; the
 * boolean constructor can mark a placeholder entry through isEmpty.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class CommentInfo implements Serializable {

    public String id;
    public String createdAt;
    public String updatedAt;

    public String replyTo;
    public UserInfo replyToUser;

    public boolean followedFlag = false;

    public int favorNum;

    /** 点赞数量 */
    public int likeNum;
    public String pid;
    public String timeString;

    public boolean likedFlag = false;
    public boolean collectedFlag = false;

    public String _id;
    public String uid;

    public String content;
    public UserInfo user;

    /**
     * Set only through the one-argument constructor; the no-argument constructor leaves it false.
     */
    public boolean isEmpty = false;


    public CommentInfo(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
    public CommentInfo() {
    }


}
