/*
 * Single-method contract that turns one string item into its encoded string.
 */
package com.dratetro.workgroup.abplugins.util;

public interface Encoder {
    String encode(final String item);
}
