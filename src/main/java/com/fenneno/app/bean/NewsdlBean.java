/*
 * Serializable news record with date, source, text, title and an int tag; TAG holds the simple
 * class name.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class NewsdlBean implements Serializable {

    public final static String TAG = NewsdlBean.class.getSimpleName();

    public String date;
    public String source;
    public String context;
    public String title;
    public int tag;

}
