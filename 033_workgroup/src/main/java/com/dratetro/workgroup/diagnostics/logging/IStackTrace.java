package com.dratetro.workgroup.diagnostics.logging;

/**
 * Interface to get the stack trace information.
 */
public interface IStackTrace {

	/**
	 * Return the to stack string.
	 * 
	 * @return a stringized version of the exception
	 */
	String toStringWithStack();

}
