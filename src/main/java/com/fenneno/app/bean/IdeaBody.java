/*
 * Serializable body of a post: a type code plus title, content, media URLs and a code. Its type
 * constants share their values with HotInfo, with 11 named EditorText here.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class IdeaBody implements Serializable{
    public final static int EditorVideo = 10;
    public final static int EditorText = 11;
    public final static int UserVideo = 20;
    public final static int UserText = 21;
    public final static int UserArticle = 22;
    public final static int InnerForward = 23;

    public int type;
    public String title;
    public String content;
    public String[] mediaUrls;
    public String code;
}
