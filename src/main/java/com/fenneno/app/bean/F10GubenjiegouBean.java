/*
 * Serializable holder of three share-count values, all Strings, with no logic.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class F10GubenjiegouBean implements Serializable {
    public String total_shares;
    public String a_floats_shares;
    public String b_floats_shares;
}
