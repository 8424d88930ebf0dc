package com.dratetro.workgroup.workflow.common;

import flux.audittrail.server.FinishingFlowChartEvent;
import flux.audittrail.server.StartingRunEvent;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class is used internally to the Workgroup Framework
 */
public final class AuditHandler extends Handler
{
    private static final Logger s_logger = Logger.getLogger( AuditHandler.class.getPackage().getName() );
    
    /**
     * The flags are per handler, so each handler runs setup and teardown at most once. teardown
     * does not depend on setup having run.
     */
    boolean setupCalled = false;
    boolean teardownCalled = false;
    AuditFormatter m_formatter = null;
    
    /**
     * Wraps the Java internal logging format.
     * 
     *
     */
    class AuditFormatter extends Formatter
    {
        
    	/**
    	 * Used only for its side effects. Its output is never written anywhere.
    	 */
    	AbstractActionInitialization m_callback = null;
        
        /**
         * Constructor for the object ; specifically wraps a callback object
         * @param callback is the typecast object whose lifecycle is mapped to the Audit Trail
         */
        public AuditFormatter ( AbstractActionInitialization callback )
        {
        	super();
            m_callback = callback;
        }
        
        /* (non-Javadoc)
         * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
         */
        public String format(LogRecord record)
        {
            try
            {
                // Records whose first parameter is neither event type are ignored. Missing
                // parameters throw, and the outer catch swallows that.
                Object[] params = record.getParameters();
                if( params[ 0 ] instanceof StartingRunEvent )
                {
                    // on the start of the run, call setup..
                    s_logger.finer( "AuditHandler calling 'setup'...");

                    if( ! setupCalled )
                    {
                        // be sure to only call it once.
                        setupCalled = true;
                        try{ m_callback.setup();}catch( Throwable t ){ s_logger.log( Level.SEVERE,"AuditHandler caught exception in 'setup' call.  Details: " + t, t); }
                    }
                }
                else if( params[ 0 ] instanceof FinishingFlowChartEvent )
                {
                    // this is the end of the flowchart execution tearing down instance specific scope
                    s_logger.finer( "AuditHandler calling 'teardown'...");

                    if( ! teardownCalled )
                    {
                        // be sure to only call it once.
                        teardownCalled = true;
                        try{m_callback.teardown();}catch( Throwable t ){ s_logger.log( Level.FINER,"AuditHandler caught exception in 'teardown' call.  Details: " + t, t);}
                    }
                }
            }
            catch( Throwable t )
            {
            }
            
            // Always null; publish discards the result.
            return null;
            
        }
        
    }
    
    
    /**
     * Constructor for the object.
     * @param callback is the concrete Action implementation.
     */
    public AuditHandler ( AbstractActionInitialization callback )
    {
        s_logger.finer( "Creating AuditHandler...");
        
        m_formatter = new AuditFormatter( callback );
    }
    
    
    /* (non-Javadoc)
     * @see java.util.logging.Handler#close()
     */
    public void close() throws SecurityException
    {
        // Only logs; neither callback method is invoked on close.
        s_logger.finer( "Closing AuditHandler...");
    }

    /* (non-Javadoc)
     * @see java.util.logging.Handler#flush()
     */
    public void flush()
    {
    }

    
    /* (non-Javadoc)
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    public void publish(LogRecord record)
    {
        // Records rejected by the handler's level or filter never reach the callbacks.
        if( ! isLoggable( record ) )
            return;
        
        m_formatter.format( record );
    }

}
