package com.dratetro.workgroup.license.service.consumer.remoting;

import com.dratetro.workgroup.remoting.command.CommandException;

/**
 * Exception thrown by the License Service client remoting code.
 */
public class LicenseServiceException extends CommandException {

	/** Serial version UID. */
	private static final long serialVersionUID = 256L;

	/**
	 * Constructs a new LicenseServiceException that includes the current stack trace.
	 * 
	 * @param message
	 *            A description of the exception.
	 */
	public LicenseServiceException(String message) {
		super(message);
	}

	/**
	 * Constructs a new LicenseServiceException with the specified detail message and cause.
	 * 
	 * @param message
	 *            A description of the exception.
	 * @param cause
	 *            The Throwable that caused this exception.
	 */
	public LicenseServiceException(String message, Throwable cause) {
		// Keeping the cause lets callers reach the underlying failure through getCause() rather
		// than only the message text.
		super(message, cause);
	}
}
