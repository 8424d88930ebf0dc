package com.dratetro.workgroup.diagnostics.logging;

/**
 * A throwable as the log formatters see it: description, stack frames and the cause.
 */
public interface IThrown
{
	String getDescription();

	/**
	 * @return the cause as an IThrown, or null if there is none.
	 */
	IThrown getIThrown();

	int getStackFrameCount();

	String getClassName(int index);

	String getMethodName(int index);

	int getLineNumber(int index);
}
