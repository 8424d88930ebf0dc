package com.dratetro.central.layout.api;

/**
 * Thrown if a layout with a given ID is not registered in the layout registry.
 * 
 */
public class LayoutNotFoundException extends Exception {
  /**
   * the Serial Version UID.
   */
  private static final long serialVersionUID = 3868192211587555219L;
  
  /**
   * Constuctor setting the specified message.
   * 
   * @param message a human-readable message
   */
  public LayoutNotFoundException(String message) {
    super(message);
  }

  /**
   * Constuctor setting the specified message and cause.
   * 
   * @param message a human-readable message
   * @param cause the cause for this exception
   */
  public LayoutNotFoundException(String message, Throwable cause) {
    // Keeps the lower-level failure reachable through getCause. Being a checked exception, it must
    // be caught or declared by callers of getLayout.
    super(message, cause);
  }
}
