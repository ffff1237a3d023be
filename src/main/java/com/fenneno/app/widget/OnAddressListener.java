/*
 * Callback that hands an array of Addr values to a listener.
 */
package com.fenneno.app.widget;

import com.fenneno.app.bean.Addr;

public interface OnAddressListener {
    void onAddress(Addr[] addr);
}
