package com.dratetro.central.configuration.api;

public class CryptographyException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public CryptographyException(Throwable cause) {
    super(cause);
  }
}
