/*
 * Serializable row with a date and two share values, all Strings.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class F10XianShouJieJinBean implements Serializable {
    public String date;
    public String jjgf;//解禁股份，
    public String zzgf;//占总股份，
}
