package com.dratetro.workgroup.remoting.command;

/**
 * Basic exception class for everything command related.
 * Could easily be sub-classed for more specifc reasons.
 */
public class CommandException extends Exception {

	/**
	 * For Serializable
	 */
	private static final long serialVersionUID = 407349183224144560L;

	/**
	 * Constructs a Command exception
	 */
	public CommandException() {
		// No message and no cause, so getMessage returns null.
		super();
	}

	/** 
	 * Constructs a Command exception
	 * 
	 * @param message exception message 
	 * 
	 */
	public CommandException(String message) {
		super(message);
	}

	/**
	 * Constructs a Command exception
	 * 
	 * @param cause cause of the exception 
	 */
	public CommandException(Throwable cause) {
		// With only a cause, Throwable sets the message to cause.toString(), or to null when the
		// cause is null.
		super(cause);
	}

	/**
	 * Constructs a Command exception 
	 * 
	 * @param message exception message
	 * @param cause cause of the exception 
	 */
	public CommandException(String message, Throwable cause) {
		super(message, cause);
	}
}
