package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.media.timecode.Timecode;
import com.dratetro.workgroup.timesync.adrienne.AdrienneAccess;
import com.dratetro.workgroup.timesync.adrienne.ITimecodeCardAccess;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A panel which shows the current timecode, or wait, if there is no
 * Adrienne board.
 */
final class TimecodePanel extends JPanel implements IControlPanelTab
{
    private static final long serialVersionUID = 1L;

    private static final Logger s_logger = Logger.getLogger(TimecodePanel.class.getPackage().getName());

    /**
     * This is a daemon timer shared by all instances, so every update task runs on one thread that
     * does not keep the JVM alive.
     */
    private static final Timer s_timer = new Timer("Timecode updater", true); //$NON-NLS-1$

    private final ITimecodeCardAccess m_library;
    private final JLabel m_timecodeLabel;
    private TimerTask m_task = null;

    /**
     * Construct a timecode panel connected to the real adrienne access.
     */
    public TimecodePanel()
    {
        this(new AdrienneAccess());
    }

    /**
     * Construct a timecode panel using the specified non-null card reference.
     * This is the 'real' constructor.
     *
     * @param library The object which gives us access to the timecode card.
     */
    TimecodePanel(ITimecodeCardAccess library)
    {
        m_library = library;
        setLayout(new GridBagLayout());
        m_timecodeLabel = new JLabel();
        m_timecodeLabel.setName("timecodeLabel"); //$NON-NLS-1$
        m_timecodeLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        // The label uses the panel's current font enlarged to 72 points.
        m_timecodeLabel.setFont(getFont().deriveFont(72f));
        m_timecodeLabel.setText(Messages.getString("TimecodePanel.WaitingForTimecode")); //$NON-NLS-1$
        GridBagConstraints gbc = new GridBagConstraints();
        add(m_timecodeLabel, gbc);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dratetro.workgroup.controlpanel.host.IControlPanelTab#isChanged()
     */
    public boolean isChanged()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dratetro.workgroup.controlpanel.host.IControlPanelTab#load()
     */
    @Override
    public void load()
    {
        // Do nothing.
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dratetro.workgroup.controlpanel.host.IControlPanelTab#commit()
     */
    public CommitResult commit() throws CommitException
    {
       return null; // No result.
    }

    /**
     * Indicate whether or not we should show this tab. We show this tab,
     * if the timecode card is present.
     *
     * @return whether or not we should appear.
     */
    public boolean shouldShow()
    {
        // Card presence is queried again on every call.
        return m_library.isCardPresent();
    }

    /**
     * Start or stop updating the display.
     *
     * @param showing <code>true</code> to start updating, <code>false</code> to stop.
     */
    public void setShowing(boolean showing)
    {
        if (showing)
        {
            // This null check keeps repeated setShowing(true) calls from scheduling a second task.
            if (null == m_task)
            {
                s_logger.finer("start timecode timer"); //$NON-NLS-1$
                m_task = new UpdateTask();
                // The task runs at once, then every 20 ms (about 50 per second). Because this is
                // fixed-delay scheduling, each delay counts from the end of the previous run.
                s_timer.schedule(m_task, 0, 20);
            }
        }
        else if (null != m_task)
        {
            s_logger.finer("stop timecode timer"); //$NON-NLS-1$
            m_task.cancel();
            // A cancelled TimerTask cannot be scheduled again, so the next start creates a new
            // UpdateTask.
            m_task = null;
        }
    }

    private final class UpdateTask extends TimerTask
    {
        @Override
        public void run()
        {
            final Timecode timecode = m_library.getTimecode();
            // A null timecode leaves the previous text, or the waiting message, on screen.
            if (timecode != null)
            {
                try
                {
                    // invokeAndWait holds the shared timer thread until the label is set, so label
                    // updates never pile up on the event dispatch thread.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            m_timecodeLabel.setText(timecode.toString());
                        }
                    });
                }
                catch (InterruptedException e)
                {
                    // Something must want this thread to stop.
                    // Ignore.
                }
                catch (InvocationTargetException e)
                {
                    // Ignore.
                }
            }
        }
    };
} // end class
