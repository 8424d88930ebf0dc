package com.dratetro.central.layout.api;

/**
 * An exception indicating errors during the retrieval of layouts.
 * 
 */
public class LayoutRetrievalException extends RuntimeException {

  /**
   * the Serial Version UID.
   */
  private static final long serialVersionUID = -5699909019029814691L;

  /**
   * Constructs a LayoutRetrievalException with a given message that is intended to be
   * readable by a human.
   * 
   * @param message
   *          a human readable message
   */
  public LayoutRetrievalException(String message) {
    // Unchecked, so callers need not catch it even where the retriever interface lists it in
    // throws.
    super(message);
  }

  /**
   * Constructs a LayoutRetrievalException with a given message that is intended to be
   * readable by a human and a nested cause.
   * 
   * @param message
   *          a human readable message
   * @param cause
   *          the cause for the exception
   */
  public LayoutRetrievalException(String message, Throwable cause) {
    // Passing the cause keeps the original stack trace in the chain.
    super(message, cause);
  }
}
