package com.android.frame.util;

public final class Args {

    private Args() {
    }

    /**
     * Throws IllegalArgumentException when o is null.
     */
    public static void notNull(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }
    }
}
