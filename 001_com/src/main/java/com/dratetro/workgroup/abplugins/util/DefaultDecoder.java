package com.dratetro.workgroup.abplugins.util;

/**
 * Default implementation; returns the string unchanged.
 */
public class DefaultDecoder implements Decoder {

    /**
     * A null input is returned as null, with no copy made.
     */
    @Override
    public String decode(String str) {
        return str;
    }
}
