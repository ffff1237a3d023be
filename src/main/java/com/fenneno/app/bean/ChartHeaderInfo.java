/*
 * Serializable holder of chart header figures, identified by code and name, with a long time field
 * and no logic.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class ChartHeaderInfo implements Serializable {
    public String code;
    public String name;
    public float open;
    public float zuixinjai;
    public float zhangfu;

    public long chengjiaoliang;
    public float chengjiaoe;
    public float huanshou;


    public long time;
}
