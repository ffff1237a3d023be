/*
 * Holds an int index and a String obj, both final and fixed at construction.
 */
package com.fenneno.app.events;

public class StockPageEvent {
    public final int index;
    public final String obj;

    public StockPageEvent(int index, String obj) {
        this.index = index;
        this.obj = obj;
    }
}
