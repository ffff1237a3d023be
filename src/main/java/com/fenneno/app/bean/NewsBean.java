/*
 * Serializable news item with text, source, timing fields and an expand flag.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class NewsBean implements Serializable {

    public final static String TAG = NewsBean.class.getSimpleName();

    public String _id;
    public long timestamp;
    public String title;
    public String day;
    public String source;
    public String hour;
    public String publishDate;
    public String content;
    public String author;

    /**
     * Transient, so serialization skips it and a deserialized item comes back with expand false.
     */
    public transient boolean expand = false;



}
