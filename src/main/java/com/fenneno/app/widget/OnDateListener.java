/*
 * Callback that hands dates to a listener as an int array.
 */
package com.fenneno.app.widget;

public interface OnDateListener {
    void onDate(int[] dates);
}
