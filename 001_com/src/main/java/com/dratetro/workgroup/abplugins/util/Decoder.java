package com.dratetro.workgroup.abplugins.util;

/**
 * Decodes strings.
 */
public interface Decoder {

    /**
     * @param str
     *            string to decode
     *
     * @return decoded string
     */
    String decode(String str);
}
