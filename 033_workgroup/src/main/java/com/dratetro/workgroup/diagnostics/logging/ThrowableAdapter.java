package com.dratetro.workgroup.diagnostics.logging;

/**
 * Implementor of {@link IThrown}.  An object of this class is used by  {@link Logger}
 * internally to obtain the information needed to log a thrown throwable and its causes.
 */
class ThrowableAdapter 
	implements IThrown
{
	/** The throwable (exception) to be examined for this log record */
	private Throwable m_throwable;
	/** The stack trace element of the given exception for this log record if any */
	private StackTraceElement [] m_astackTraceElements = null;
	/** Adapter for the cause of the throwable, if any */
	private ThrowableAdapter m_cause; 

	/**
	 * Construct a Throwable Adapter
	 */
	public ThrowableAdapter ()
	{
		// With this constructor every getter throws NullPointerException until setThrowable is
		// called.
		m_throwable = null;
	}
	/**
	 * Construct a Throwable Adapter
	 * @param throwable	The throwable to be examined
	 */
	public ThrowableAdapter ( Throwable throwable )
	{
		m_throwable = throwable;
		if ( throwable != null )
		{
			// setThrowable dereferences its argument, so this check keeps a null throwable from
			// reaching it.
			setThrowable(throwable);
		}
	}

	
	/**
	 * Sets the throwable to be examined
	 * 
	 * @param throwable		The throwable to be set
	 */
	void setThrowable ( Throwable throwable )
	{
		m_throwable = throwable;
		// getStackTrace returns a copy. The trace is fixed here and later changes to the
		// throwable's trace do not show.
		m_astackTraceElements = m_throwable.getStackTrace();
		
		if (m_throwable.getCause() != null) //only if it has a cause
		{
			m_cause = new ThrowableAdapter();
			// The whole cause chain is built eagerly by recursion. Throwable.getCause returns null
			// for a self-cause, which ends it.
			m_cause.setThrowable(m_throwable.getCause());
		}
		else
		{
			m_cause = null;
		}
	}
	
	/**
	 * Get the throwable's description
	 * 
	 * @return	The throwable's description
	 */
	public String getDescription()
	{
		return m_throwable.toString();
	}
	
	/**
	 * Are there any additional throwable objects associated with this throwable
	 * 
	 * @return	An additional <code>IThrown</code> adapter if there is one
	 */
	public IThrown getIThrown()
	{
		// Null when the throwable has no cause, which ends a caller's walk down the chain.
		return m_cause;
	}

	
	/**
	 * Returns the name of the class containing the execution point represented by the specified element. 
	 * The execution point is indicated by the specified index into the trace array obtained by calling getStackTrace()
	 * 
	 * @param index	The index of the stack trace element. 
	 * @return		The fully qualified name of the Class containing the execution point 
	 */
	public String getClassName ( int index )
	{
		// Valid indexes run from 0 to getStackFrameCount() - 1, and 0 is the most recent frame.
		// Any other index throws ArrayIndexOutOfBoundsException.
		return m_astackTraceElements[index].getClassName();
	}

	
	/**
	 * Returns the line number of the source line containing the execution point represented by the specified element.
	 * The execution point is indicated by the specified index into the trace array obtained by calling getStackTrace()
	 * 
	 * @param index The index of the stack trace element.
	 * @return 		The line number, or -1 if it is unknown. 
	 */
	public int getLineNumber ( int index )
	{
		return m_astackTraceElements[index].getLineNumber();
	}

	
	/**
	 * Returns the name of the method containing the execution point represented by the specified element.
	 * The execution point is indicated by the specified index into the trace array obtained by calling getStackTrace()
	 * 
	 * @param index	The index of the stack trace element
	 * @return		The name of the method containing the execution point
	 */
	public String getMethodName ( int index )
	{
		return m_astackTraceElements[index].getMethodName();
	}
	
	
	/**
	 * Returns the count of stack frames in the throwable's stack trace.
	* 
	 * @return	The number of stack frames in the throwable's stack trace
	 */
	public int getStackFrameCount()
	{
		// May be 0 when the JVM recorded no frames for the throwable.
		return m_astackTraceElements.length;
	}
}
