/*
 * Pairs an int type with a Serializable payload, so a reader can branch on the type before casting
 * the object. Both constructors leave fields unset or set both.
 */
package com.fenneno.app.bean;

import java.io.Serializable;

public class ItemInfo implements Serializable {
    private int type;

    public Serializable getObj() {
        return obj;
    }

    public void setObj(Serializable obj) {
        this.obj = obj;
    }

    private Serializable obj;

    public ItemInfo() {
    }

    public ItemInfo(int type, Serializable obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
