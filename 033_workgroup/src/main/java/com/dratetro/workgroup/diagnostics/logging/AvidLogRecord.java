package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.timesync.consumer.AvidTimeSynchronizationServiceConsumer;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * AvidLogRecord is enhanced log record meant to work with the Avid production nexus  
 * of classes that implement java logging, log file processing, and log command tools. 
 * This log record augments java.util.logging.LogRecord with process name, a sync  
 * date string and several other production nexus specific fields.  
 */
public class AvidLogRecord extends LogRecord implements IAvidLogRecord
{
    private static final long serialVersionUID = 256L ;

    public static final long INVALID_PID = -1L ;
    public static final long INVALID_TIME = Long.MIN_VALUE ;
    public static final int INVALID_SEQ_NO = -1 ;
    public static final int INVALID_THREAD_ID = -1 ;

    private String m_strAltMessage ;
    private ResourceBundle m_rbAlternate ;
    private long m_lPID = INVALID_PID ;     
    private String m_strProcessName ;
    private String m_strHostName ;
    private String m_strThreadName ;
    private long m_lSyncMillis ;  
    private String m_strTimeZone ;  
    private long m_lTimeZoneOffset ;
    private int m_sourceLineNumber ;

    /**
     * True if we'll need to compute the caller's source class and method.
     * We only know that once they've asked for it or set it, so the default 
     * is true.
     */
    private transient boolean m_fNeedToInferCaller ;


    /**
     * Captures process, host, thread, workgroup time and time zone on the thread that creates the
     * record. Under deferred logging the record is published on another thread, so these values
     * must be read here and not at publish time.
     */
    private AvidLogRecord( @NonNull Level level,
                           @NonNull String message)
    {
        super( level, message ) ;
        m_lPID = ProcessUtil.getPID() ;
        m_strProcessName = ProcessUtil.getProcessName() ; 
        m_strHostName = ProcessUtil.getHostName() ;
        m_strThreadName = Thread.currentThread().getName() ;
        // This is the workgroup-synchronized time. It is kept apart from the LogRecord's own local
        // millis.
        m_lSyncMillis = AvidTimeSynchronizationServiceConsumer.getWorkgroupTime().getTime() ;
        m_strTimeZone = TimeZone.getDefault().getID() ;
        // The raw offset is in milliseconds and ignores daylight saving; for example, UTC-5 gives
        // -18000000.
        m_lTimeZoneOffset = TimeZone.getDefault().getRawOffset() ;
        // Compute the calling info on demand:
        m_fNeedToInferCaller = true ;
    }


    /**
     * This method factors out the common log record creation between the 
     * AvidLogger.log() public methods.
     *
     * @param level valid Level value
     * @param resourceKey resource key used for localization
     * @return new AvidLogRecord
     */
    @NonNull
    static AvidLogRecord getAvidLogRecord( @NonNull Level level,
                                           @NonNull String resourceKey)
    {       
        return new AvidLogRecord( level, resourceKey ) ;
    }


    /**
     * This method factors out the common log record creation between the 
     * AvidLogger.log() public methods.
     *
     * @param level valid Level value
     * @param resourceKey resource key used for localization
     * @param strAltMessage alternate log message
     * @return new AvidLogRecord
     */
    @NonNull
    static AvidLogRecord getAvidLogRecord( @NonNull Level level,
                                           @NonNull String resourceKey,
                                           String strAltMessage)
    {       
        AvidLogRecord xrec = AvidLogRecord.getAvidLogRecord( level, resourceKey ) ;
        // A null alternate message is allowed and is stored as given.
        xrec.m_strAltMessage = strAltMessage ;
        return xrec ;
    }


    /**
     * This method factors out the common log record creation between the 
     * AvidLogger.logp() public methods.
     *
     * @param level valid Level
     * @param resourceKey resource key used for localization
     * @param strAltMessage alternate log message
     * @param sourceClassName name of calling class
     * @param sourceMethodName name of calling method
     * @return new AvidLogRecord
     */
    @NonNull
    static AvidLogRecord getAvidLogRecord( @NonNull Level level,
                                           @NonNull String resourceKey,
                                           String strAltMessage,
                                           String sourceClassName,
                                           String sourceMethodName)
    {       
        // The setters disable caller inference even when the names passed are null, so a null
        // source stays null.
        AvidLogRecord xrec = AvidLogRecord.getAvidLogRecord( level, resourceKey, strAltMessage ) ;
        xrec.setSourceClassName( sourceClassName ) ;
        xrec.setSourceMethodName( sourceMethodName ) ;
        return xrec ;
    }


    /**
     * Returns the alternate message string.  The alternate message string
     * will be localized given the alternate resource bundle.  Contrast this with 
     * getMessage() which returns the message string given the English resource bundle
     */
    public String getAltMessage()
    {
        return m_strAltMessage ;
    }


    /**
     * Sets the alternate resource bundle.
     *
     */
    public void setAltResourceBundle( ResourceBundle rbAlternate )
    {
        m_rbAlternate = rbAlternate ;
    }


    /**
     * Returns the alternate resource bundle.
     *
     * @return the alternate resource bundle 
     */
    public ResourceBundle getAltResourceBundle()
    {
        return m_rbAlternate ;
    }


    /**
     * Initializes this <code>AvidLogRecord</code> with a source class name.
     * @param sourceClassName the source class name (may be null)
     */
    @Override
    public final void setSourceClassName( String sourceClassName ) 
    {
        // Setting a value explicitly, even null, stops any later stack walk from overwriting it.
        m_fNeedToInferCaller = false ;
        super.setSourceClassName( sourceClassName ) ;
    }


    /**
     * Gets the source class name. May cause inference of the calling class
     * and method name, so will be slower the first time it's called.
     *
     * @return the source class name (may be null)
     */
    @Override
    public String getSourceClassName()
    {
        // Only the first call pays for the stack walk, which fills in class, method and line
        // together.
        if (m_fNeedToInferCaller)
        {
            inferCaller() ;
        }
        return super.getSourceClassName() ;
    }


    /**
     * Gets the name of the method (in the source class) 
     *
     * @return the source method name (may be null)
     */
    @Override
    public String getSourceMethodName()
    {
        if (m_fNeedToInferCaller)
        {
            inferCaller() ;
        }
        return super.getSourceMethodName() ;
    }


    /**
     * Gets the line number in the source code 
     *
     * @return the source method line number
     */
    public int getSourceLineNumber()
    {
        if (m_fNeedToInferCaller)
        {
            inferCaller() ;
        }
        return m_sourceLineNumber ;
    }


    /**
     * Initializes the source method name (in the source class) 
     *
     * @param sourceMethodName the source method
     */
    @Override
    public final void setSourceMethodName( String sourceMethodName )
    {
        m_fNeedToInferCaller = false ;
        super.setSourceMethodName( sourceMethodName ) ;
    }


    /**
     * Sets the source line number 
     *
     * @param sourceLineNumber int
     */
    public void setSourceLineNumber(int sourceLineNumber) 
    {
        // A line number set on its own also turns off inference, so class and method stay as they
        // were.
        m_fNeedToInferCaller = false ;
        this.m_sourceLineNumber = sourceLineNumber ;
    }


    /**
     * Gets the machine host name that was available at the time the AvidLogRecord 
     * instance was created
     */
    public String getHostName()
    {
        return m_strHostName ;
    }


    /**
     * Sets the host name
     */
    public void setHostName(String hostName)
    {
        m_strHostName = hostName ;
    }


    /**
     * Gets the process identifier that was available at the time the
     * AvidLogRecord instance was created.
     */
    public long getPID()
    {
        return m_lPID ;
    }


    /**
     * Sets the PID value.
     */
    public void setPID(long pid)
    {
        m_lPID = pid ;
    }


    /** 
     * Gets the process name that was available at the time the 
     * AvidLogRecord instance was created.
     */
    public String getProcessName() 
    {
        return m_strProcessName ;
    }


    /**
     * Sets the process name.
     */
    public void setProcessName( String procName)
    {
        m_strProcessName = procName ;
    } 


    /**
     * Gets the sync milliseconds (time is in milliseconds since January 1, 1970, 
     * 00:00 GMT) that was available at the time the AvidLogRecord instance was
     * created.
     */
    public long getSyncMillis() 
    {
        return m_lSyncMillis ;
    }


    /**
     * Sets the sync milliseconds.
     *
     * @param millis time is in milliseconds since January 1, 1970, 
     * 00:00 GMT
     */
    public void setSyncMillis(long millis)
    {
        m_lSyncMillis = millis ;
    }


    /**
     * Sets the name of the time zone.
     *
     * @param zone String
     */
    public void setTimeZone( String zone )
    {
        m_strTimeZone = zone ;
    }


    /**
     * Gets the name of the time zone.
     *
     * @return String
     */
    public String getTimeZone() 
    {
        return m_strTimeZone ;
    }


    /**
     * Gets the name of the thread that was available at the time the 
     * AvidLogRecord was created.
     */
    public String getThreadName()
    {
        return m_strThreadName ;
    }


    /**
     * Prints out the XML fragment for the  &lt;message&gt; field of an Avid log
     * file.
     *
     * @param xfmt the invoking AvidXMLFormatter
     * @return message
     */
    public String getFormattedMessage( AvidXMLFormatter xfmt)
    {
        return xfmt.formatMessage( this ) ;
    }


    /**
     * Prints out the XML fragment for the &lt;altmessage&gt; field of the record.
     *
     * @param xfmt the invoking AvidXMLFormatter
     * @return alternate message
     */
    public String getFormattedAltMessage( AvidXMLFormatter xfmt)
    {
        return xfmt.formatAltMessage( this ) ;
    }


    /**
     * Gets the IThrown object that encapsulates throwable information from
     * this log record.
     *
     * @return IThrown
     */
    public IThrown getIThrown()
    {
        // Returns null when no throwable is set; otherwise each call wraps it in a new adapter.
        Throwable t = getThrown() ;
        if (null == t)
        {
            return null ;
        }
        return new ThrowableAdapter(t) ;
    }


    /**
     * Gets the source class and method information.
     */
    private void inferCaller()
    {
        // The flag is cleared before walking so that, if no caller frame is found, later getters
        // do not walk the stack again. In that case class and method stay null and the line stays
        // 0.
        m_fNeedToInferCaller = false ;
        boolean lookingForLogger = true ;

        // Get the stack trace.
        StackTraceElement stack[] = (new Throwable()).getStackTrace() ;

        // Look through stack trace to find caller class and method

        for (int ix = 0 ; ix < stack.length ; ix++)
        {
            StackTraceElement frame = stack[ix] ;
            String strClass = frame.getClassName() ;

            // Frames below the first logger frame belong to this record, formatters and handlers,
            // so they are skipped. Class names must match exactly; subclasses or other wrappers
            // count as callers.
            if (lookingForLogger)
            {
                // Skip all frames until we have found the first logger frame.

                if  (strClass.equals( java.util.logging.Logger.class.getName() )
                     ||
                     strClass.equals( com.dratetro.workgroup.diagnostics.logging.AvidLogger.class.getName() )
                   )
                {
                    // Further consecutive Logger or AvidLogger frames are internal. The first
                    // frame of any other class after them is the caller.
                    lookingForLogger = false ;
                }
            }
            else
            {
                // Skip "internal" methods
                if (!( strClass.equals( java.util.logging.Logger.class.getName() ) 
                       ||
                       strClass.equals( com.dratetro.workgroup.diagnostics.logging.AvidLogger.class.getName() )
                     ))
                {
                    // We've found the relevant frame.
                    setSourceClassName( strClass ) ;
                    setSourceMethodName( frame.getMethodName() ) ;
                    // StackTraceElement reports a negative line number when none is available, and
                    // it is stored unchanged.
                    setSourceLineNumber( frame.getLineNumber() ) ;
                    return ;
                }
            }
        }
    }


    /**
     * Specify an array of parameters
     */
    @Override
    public void setParameters( Object[] v)
    {
        //
        // If no throwable has been set yet and the last parameter is a Throwable,
        // use it as the thrown value of this record.
        //
        if (( null == getThrown() ) &&
            ( v != null ) &&
            ( v.length > 0 ) )
        {
            // The Throwable becomes the thrown value only if none is set yet. It also stays in the
            // parameter array, so the format methods still see it as an argument.
            Object t = v[v.length - 1] ;
            if (t instanceof Throwable) 
            {
                setThrown((Throwable)t) ;
            }
        }
        // But store the parameter array so that the format methods can get at any
        // argument parameters as a group.
        super.setParameters( v ) ;
    }


    /**
     * The raw zone offset in milliseconds, captured at creation unless it was set later.
     */
    public long getTimeZoneOffset() 
    {
        return m_lTimeZoneOffset ;
    }


    public void setTimeZoneOffset(long rawOffset) 
    {
        m_lTimeZoneOffset = rawOffset ;
    }
}
