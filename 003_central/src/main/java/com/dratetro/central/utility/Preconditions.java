/*
 * Fails fast on null arguments with a NullPointerException carrying the caller's message, and
 * returns the checked value otherwise.
 */
package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.NonNull;

public final class Preconditions {

    private Preconditions() {
        throw new AssertionError();
    }

    public static <T> T notNull(@NonNull T obj, @NonNull String msg) {
        if (obj == null) {
            throw new NullPointerException(msg);
        }

        return obj;
    }
}
