package com.dratetro.central.configuration.api;

/**
 * Encrypts configuration values.
 */
public interface Encryption {

  String encrypt(String value);

  String decrypt(String value) throws UnsupportedOperationException;

  boolean isDecryptable();

  String getType();
}
