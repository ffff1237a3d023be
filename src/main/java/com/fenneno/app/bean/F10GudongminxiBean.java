/*
 * Serializable row of holder figures for one report_date; every value is a String.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class F10GudongminxiBean   implements Serializable{
    public String a_average_hold_sum;
    public String ash_num;
    public String report_date;
    public String ash_inc_per;
}
