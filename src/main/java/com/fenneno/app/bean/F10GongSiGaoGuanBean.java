/*
 * Serializable record for one person; Gson's SerializedName maps short JSON keys such as zw and xm
 * onto readable field names.
 */
package com.fenneno.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class F10GongSiGaoGuanBean implements Serializable {
    @SerializedName("zw")
    public String job;//职位，
    @SerializedName("rzsj")
    public String date;//任职起始期，
    @SerializedName("xm")
    public String name;//姓名，
    @SerializedName("xl")
    public String education;// 学历，
    @SerializedName("xb")
    public String sex;//性别，
    /**
     * Holds the raw csrq string as received; no age is computed from it.
     */
    @SerializedName("csrq")
    public String age;//出生日期，
    @SerializedName("jl")
    public String desc;//经历，
}
