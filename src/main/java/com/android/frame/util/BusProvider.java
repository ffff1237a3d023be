/*
 * Wraps the default greenrobot EventBus in a singleton that also records what it registered, so
 * unregisterAll can detach everything together. register and unregister check isRegistered first,
 * avoiding EventBus's exception on double registration. STOCK_PAGE is a separate bus that these
 * methods never touch.
 */
package com.android.frame.util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class BusProvider {

    public static final EventBus STOCK_PAGE = new EventBus();
    final static BusProvider PROVIDER = new BusProvider("");
    EventBus BUS;
    List<Object> objects;

    public static BusProvider getInstance() {
        return PROVIDER;
    }

    private BusProvider(String event) {
        BUS = EventBus.getDefault();
        objects = new ArrayList<Object>();
    }

    public void register(Object object) {
        if (!BUS.isRegistered(object))
            BUS.register(object);
        // The object is appended even when already registered, so duplicates can collect;
        // unregister removes one copy, and unregisterAll's isRegistered check tolerates the rest.
        objects.add(object);
    }

    public void unregister(Object object) {
        if (BUS.isRegistered(object))
            BUS.unregister(object);
        objects.remove(object);
    }

    public void post(Object object) {
        BUS.post(object);
    }

    public void unregisterAll() {
        for (Object object : objects) {
            if (BUS.isRegistered(object))
                BUS.unregister(object);
        }
        objects.clear();
    }
}
