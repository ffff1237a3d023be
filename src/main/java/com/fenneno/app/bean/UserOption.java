/*
 * Generic Serializable wrapper around one list, scodes; the setter stores the reference it is
 * given.
 */
package com.fenneno.app.bean;

import java.io.Serializable;
import java.util.List;

public class UserOption<T> implements Serializable{
    List<T> scodes;

    public List<T> getScodes() {
        return scodes;
    }

    public void setScodes(List<T> scodes) {
        this.scodes = scodes;
    }
}
