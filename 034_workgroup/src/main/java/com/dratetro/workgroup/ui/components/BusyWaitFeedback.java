package com.dratetro.workgroup.ui.components;

import com.dratetro.workgroup.ui.components.resources.UIComponentsResources;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Presents a "busy wait" feedback cursor: a heavy weight component
 * with Hide Button, normally after a delay but immediately replacing 
 * the visible Window cursor.
 * 
 * <p>Call beginWaitFeedback() and endWaitFeedback() as a pair.</p> 
 * 
 */
public class BusyWaitFeedback
{
    private static final int DEFAULT_REFRESH_INTERVAL_MILLIS = 500;
    private static final int DEFAULT_POPUP_DELAY_MILLIS = 1000;
    private static final int DEFAULT_MAX_MILLIS = 7500;
    private final Window m_frame;
    private final int m_popTime;
    private final int m_maxIntervals;
    private final Timer m_waitFeedbackTimer;
    private Cursor m_savedCursor;
    private ProgressMonitor m_progressMonitor;
    private int m_waitFeedbackCounter = 0;

    /**
     * Constructor
     * 
     * @param window Parent window.
     */
    public BusyWaitFeedback(@NonNull Window window)
    {
        this(window,
             DEFAULT_POPUP_DELAY_MILLIS,
             DEFAULT_MAX_MILLIS,
             DEFAULT_REFRESH_INTERVAL_MILLIS);
    }

    /**
     * Constructor
     * 
     * @param frame Parent window.
     * @param popTime Time (mS) to self-display the feedback, from beginWaitFeedback().  
     *                Set to 0 to display immediately.  Must be >= 0.  Typical: 1000.
     * @param maxDur Maximum duration (mS) to display the feedback.  
     *               When duration exceeded, parent window visible cursor returns to normal.
     *               Must be > pop time.
     * @param refreshInt Time (mS) between setValue() to sync with inactivity detection.
     *                   Must be > 0.
     */
    public BusyWaitFeedback(@NonNull Window frame, int popTime, int maxDur, int refreshInt)
    {
        m_popTime = popTime;
        // This is integer division, e.g. 7500 / 500 = 15 intervals. A refreshInt of 0 throws
        // ArithmeticException here.
        m_maxIntervals = maxDur / refreshInt;
        
        if (null == frame)
        {
            throw new NullPointerException("frame must be a valid pointer");
        }
        m_frame = frame;
        m_waitFeedbackTimer = 
            new Timer(refreshInt, new WaitFeedbackListener());
    }

    /**
     * Display and run a self-killing busy-wait feedback 
     */
    public void beginWaitFeedback()
    {
        // Any running feedback is ended first. Otherwise a second begin would save the wait cursor
        // as the "original" and leave the old monitor open.
        endWaitFeedback();
        m_waitFeedbackCounter = 0;
        
        // Swap-in the wait-feedback cursor
        m_savedCursor = m_frame.getCursor();
        m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        final UIDefaults defs = UIManager.getDefaults();
        final String cancelButtonText = defs.getString("OptionPane.cancelButtonText");
        // The Hide text is put into the shared UIDefaults only around construction. The finally
        // block restores the previous text even if construction throws.
        defs.put("OptionPane.cancelButtonText",
                 UIComponentsResources.getInstance().getString("BusyWait.Hide"));
        try
        {
            m_progressMonitor =
                new ProgressMonitor(m_frame,
                                    UIComponentsResources.getInstance().getString("BusyWait.WaitFeedback"),
                                    "",
                                    0,
                                    m_maxIntervals);
        }
        finally
        {
            defs.put("OptionPane.cancelButtonText",
                     cancelButtonText);
        }
        // A pop time of 0 lets the monitor decide to show on the first progress update.
        m_progressMonitor.setMillisToDecideToPopup(m_popTime);
        m_progressMonitor.setProgress(0);
        
        m_waitFeedbackTimer.start();
    }
    
    /**
     * Clean up the wait feedback.
     */
    public void endWaitFeedback()
    {
        // A null monitor means no feedback is active, so this call may also be made before any
        // begin.
        if (null != m_progressMonitor)
        {
            // Make sure the cursor changes back to the original cursor.
            m_frame.setCursor(m_savedCursor); 
            m_waitFeedbackTimer.stop();
            m_progressMonitor.close();
            // Clearing the monitor makes timer callbacks that are still queued return without
            // acting.
            m_progressMonitor = null;
        }
    }
    
    /**
     * Report progress. Also provides a way to
     * self-terminate waits.
     */
    private final class WaitFeedbackListener 
        implements ActionListener 
    {
        public void actionPerformed(ActionEvent evt)
        {
            // The work is deferred with invokeLater, so endWaitFeedback may run before it. The
            // null check below covers that case.
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (null == m_progressMonitor)
                        {
                            return;
                        }
                        // The counter passes the maximum on tick maxIntervals + 1. With the
                        // defaults that is tick 16, about 8000 ms.
                        m_progressMonitor.setProgress(++m_waitFeedbackCounter);
                        final boolean isCanceled = m_progressMonitor.isCanceled();
                        // Hide and timeout both stop the timer and restore the cursor. The monitor
                        // field stays non-null, so a later endWaitFeedback repeats the cursor
                        // restore and the close.
                        if (isCanceled 
                            || m_progressMonitor.getMaximum() < m_waitFeedbackCounter)
                        {
                            m_waitFeedbackTimer.stop();

                            // Make sure the cursor changes back to the original cursor.
                            m_frame.setCursor(m_savedCursor); 
                            
                            m_progressMonitor.close();
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                });
        }
    }
}
