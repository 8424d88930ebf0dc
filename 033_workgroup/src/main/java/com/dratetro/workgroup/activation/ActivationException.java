/*
 * Checked failure from activatable operations; the control facade sometimes catches it to mark an
 * activatable missing or unsatisfied.
 */
package com.dratetro.workgroup.activation;

public class ActivationException extends Exception
{
	private static final long serialVersionUID = 6689052940692254670L;

	public ActivationException() {}

	public ActivationException(String message)
	{
		super(message);
	}

	public ActivationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ActivationException(Throwable cause)
	{
		super(cause);
	}
}
