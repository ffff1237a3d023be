/*
 * Serializable feed item whose int type, one of the constants below, picks a list view type
 * through typeMap. publish and origin nest further HotInfo items, and comment and user attach
 * related records. getTypeCLass returns null, so only getTypeInt gives a usable type.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HotInfo implements Serializable,Typable {

    public final static int EditorVideo = 10;
    public final static int EditorArticle = 11;
    public final static int UserVideo = 20;
    public final static int UserText = 21;
    public final static int UserArticle = 22;
    public final static int InnerForward = 23;

    /**
     * Hides Typable's field of the same name, so inside this class typeMap refers to this
     * Integer-to-Integer map.
     */
    public final static Map<Integer,Integer> typeMap;

    public int type;
    public String summary;
    public String content;
    public String title;
    public String[] mediaUrls;
    public HotInfo publish;
    public HotInfo origin;
    public UserInfo actUser;
    public String messageType;
    public String[] tags;

    public int commentNum = 0;
    /**
     * 点赞数量
     **/
    public int likeNum = 0;
    public int forwardNum = 0;
    public int collectNum = 0;
    public boolean likedFlag = false;
    public boolean collectedFlag = false;
    public boolean followedFlag = false;

    public String _id;
    public String uid;

    public CommentInfo comment;
    public UserInfo user;

    public String createdAt;
    public String updatedAt;

    @Override
    public int getTypeInt() {
        // A type that is not a key here falls back to the plain text view type.
        Integer viewType = typeMap.get(type);
        // For example, type 21 gives 4, and an unknown type such as 99 also gives 4.
        return viewType != null ? viewType : typeMap.get(UserText);
    }

    @Override
    public Class<?> getTypeCLass() {
        return null;
    }

    static{
        // Filled once when the class loads; it maps item types onto consecutive view types 0 to 6,
        // and key 12 has no named constant.
        typeMap = new HashMap<Integer,Integer>();
        typeMap.put(EditorVideo, 0);
        typeMap.put(EditorArticle, 1);
        typeMap.put(12, 2);
        typeMap.put(UserVideo, 3);
        typeMap.put(UserText, 4);
        typeMap.put(UserArticle, 5);
        typeMap.put(InnerForward, 6);
    }
}
