/*
 * Shows a 20x20 button whose icon and tooltip report how well a Jini discovery manager is finding
 * lookup services and groups. The constructor registers an inner DiscoveryListener. Each
 * discovered or discarded event, and each button click after it opens a manager frame, goes
 * through runUpdate, which starts a daemon thread that calls updateStatus. updateStatus holds
 * m_mutex while it probes the registrars, drops unreachable ones, picks one outcome and hands an
 * IndicatorStatus to showStatus, which applies it on the Swing event thread. dispose unregisters
 * the listener and is also called from finalize.
 */
package com.dratetro.workgroup.framework.ui.remoting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.DiscoveryManagerFacade;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;

/**
 * Provides a graphical indication on whether the Jini DiscoveryManager has
 * discovered any/all Lookup Services and other various details about the
 * status of different group discoveries.
 */
public class DiscoveryManagerStatusIndicator extends JPanel
{

    /** Version used for serialization. */
    private static final long serialVersionUID = 256L;

    /** The logger. */
    private static final Logger s_logger =
            Logger.getLogger(DiscoveryManagerStatusIndicator.class.getPackage()
                    .getName());

    /**
     * Inner class for resources.
     */
    private static final class InternalResources
    {

        /** The icon to use if discovery is good. */
        private Icon m_iconGood = null;

        /** The icon to use if discovery has showed problems. */
        private Icon m_iconBad = null;

        private InternalResources()
        {
            // The paths begin with a slash, so they resolve from the classpath root and not from
            // this class's package; both icons are loaded once, through the static s_resources
            // field.
            final Class<?> clazz = DiscoveryManagerStatusIndicator.class;
            m_iconGood =
                    new ImageIcon(
                            clazz
                                    .getResource("/com/dratetro/workgroup/framework/ui/remoting/resources/DiscoveryManagerStatusIndicatorGood.png"));
            m_iconBad =
                    new ImageIcon(
                            clazz
                                    .getResource("/com/dratetro/workgroup/framework/ui/remoting/resources/DiscoveryManagerStatusIndicatorError.png"));
        }
    }

    /**
     * The resources.
     */
    private static final InternalResources s_resources =
            new InternalResources();

    /** The mutex. */
    private final Object m_mutex = new Object();

    /** The discovery management. */
    private final DiscoveryManagement m_discMgr;

    /** The convenience wrapper around m_discMgr. */
    private final DiscoveryManagerFacade m_discMgrFacade;

    /** The created discovery listener. */
    private final InternalDiscoveryListener m_discListener =
            new InternalDiscoveryListener();

    /** The button that indicates status. */
    private final JButton m_buttonStatusIndicator;

    /**
     * Set up with the DiscoveryManager that is passed in.
     * 
     * @param discMgr
     *            An existing discovery manager. Cannot be null.
     */
    public DiscoveryManagerStatusIndicator(@NonNull
    DiscoveryManagement discMgr)
    {
        m_discMgr = discMgr;
        // The facade wraps the same manager and supplies the configured groups and the expected
        // locators that updateStatus checks.
        m_discMgrFacade = new DiscoveryManagerFacade(m_discMgr);

        // From this point on, discovery events may start update threads, even before the button
        // below exists.
        m_discMgr.addDiscoveryListener(m_discListener);

        setLayout(new BorderLayout());
        setSize(20, 20);

        m_buttonStatusIndicator = new JButton();
        m_buttonStatusIndicator.setName("indicator");
        // The indicator starts in the bad state with the "no lookup services" tooltip. The
        // constructor triggers no update, so this state stays until the first discovery event or
        // click.
        m_buttonStatusIndicator.setIcon(s_resources.m_iconBad);
        m_buttonStatusIndicator.setPreferredSize(new Dimension(20, 20));
        m_buttonStatusIndicator
                .setToolTipText(Messages
                        .getString("DiscoveryManagerStatusIndicator.Tooltip.NoLookupServicesDiscovered"));
        m_buttonStatusIndicator.addActionListener(new ActionListener()
        {
            @SuppressWarnings("synthetic-access")
            public void actionPerformed(ActionEvent e)
            {
                showDiscoveryManagerWindow();
                // A click also forces a fresh evaluation, so the user can refresh a stale
                // indicator by hand.
                runUpdate("open mgr window event");
            }
        });

        add(m_buttonStatusIndicator, BorderLayout.CENTER);
    }

    /**
     * Dispose the panel.
     */
    public void dispose()
    {
        // InternalDiscoveryListener is a non-static inner class and holds a reference to this
        // panel. Until this removal runs, the manager keeps the panel reachable and keeps sending
        // it events.
        m_discMgr.removeDiscoveryListener(m_discListener);
    }

    /**
     * Finalize override.
     *
     * @throws Throwable the throwable
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // finalize only falls back to dispose; the finally block makes sure super.finalize
            // still runs if dispose throws.
            dispose();
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * Run update.
     * 
     * @param title
     *            The title of the update.
     */
    private void runUpdate(final String title)
    {
        try
        {
            // Every call starts a new thread, so the remote calls in updateStatus never run on the
            // caller, which is a discovery callback or the event thread. Several threads may
            // overlap, and m_mutex makes them take turns.
            Thread thread = new Thread(new Runnable()
            {
                @SuppressWarnings("synthetic-access")
                public void run()
                {
                    try
                    {
                        updateStatus();
                    }
                    catch (Throwable t)
                    {
                        // The Throwable is caught here so that a failed update is logged with its
                        // title and does not end as an uncaught exception on the worker thread.
                        s_logger.log(Level.WARNING,
                                "Problem while processing " + title, t); //$NON-NLS-1$
                    }
                }
            });
            thread.setName("DiscoveryManagerStatusIndicator " + title); //$NON-NLS-1$
            // As daemon threads, pending updates do not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            thread.start();
        }
        catch (Throwable t)
        {
            // If the thread cannot be created or started, the failure is only logged and the
            // caller goes on; the indicator keeps its previous state.
            s_logger.log(Level.WARNING,
                    "Problem while launching thread for processing " + title, //$NON-NLS-1$
                    t);
        }
    }

    /**
     * Pop-up a frame showing a DiscoveryManagerPanel.
     */
    private void showDiscoveryManagerWindow()
    {
        String title =
                Messages
                        .getString("DiscoveryManagerStatusIndicator.DiscoveryManagerFrame.Title");
        // Each call opens a new, separate frame; earlier frames are not reused.
        DiscoveryManagerFrame window = new DiscoveryManagerFrame(m_discMgr,
                title);
        window.setVisible(true);
    }

    /**
     * Updates the status.
     */
    private final void updateStatus()
    {
        // Overlapping update threads compute and post their statuses one at a time, in the order
        // they get the lock.
        synchronized (m_mutex)
        {
            IndicatorStatus status = new IndicatorStatus();

            ServiceRegistrar registrars[] = m_discMgr.getRegistrars();
            for (int idx = 0; idx < registrars.length; idx++)
            {
                ServiceRegistrar registrar = registrars[idx];
                try
                {
                    // getGroups acts only as a liveness probe here, and its result is ignored. A
                    // registrar that throws RemoteException is discarded from the manager, which
                    // can fire a discarded event and so schedule another update.
                    registrar.getGroups();
                }
                catch (RemoteException e)
                {
                    m_discMgr.discard(registrar);
                }
            }

            // The registrars are read again so that the count leaves out the ones just discarded.
            // For example, 3 registrars with 1 failing probe gives 2, which is non-zero, so the
            // group checks follow.
            int numRegistrars = m_discMgr.getRegistrars().length;
            if (0 == numRegistrars)
            {
                status.m_tooltip =
                        Messages
                                .getString("DiscoveryManagerStatusIndicator.Tooltip.NoLookupServicesDiscovered");
            }
            else
            {
                Set<String> notDiscovered = getUndiscoveredGroups();
                // A null set means the facade returned no group list, which is treated as the
                // manager covering all groups, so the status is good.
                if (null == notDiscovered)
                {
                    // DiscoveryManager supports all groups. Good.
                    status.m_isGood = true;
                    status.m_tooltip =
                            Messages
                                    .getString("DiscoveryManagerStatusIndicator.Tooltip.AllGroups");
                }
                else
                {
                    // For example, with configured groups {a, b} and registrars reporting only
                    // {a}, notDiscovered is {b}. Size 1 formats the message with "b" as argument
                    // {0}. Two or more missing groups get a generic message without names.
                    if (0 < notDiscovered.size())
                    {
                        if (1 == notDiscovered.size())
                        {
                            status.m_tooltip = new MessageFormat(
                                    Messages
                                            .getString("DiscoveryManagerStatusIndicator.Tooltip.NoLookupForOneGroup"))
                                    .format(notDiscovered.toArray());
                        }
                        else
                        {
                            status.m_tooltip =
                                    Messages
                                            .getString("DiscoveryManagerStatusIndicator.Tooltip.NoLookupForSomeGroups");
                        }
                    }
                    else
                    {
                        // Check the expected lookup locators
                        Set<?> notFound = null;
                        try
                        {
                            // An empty set means every configured group has a registrar, so the
                            // expected locators are checked next. A PreferencesException leaves
                            // notFound null, which leads to the "could not determine" tooltip with
                            // the bad icon.
                            notFound =
                                    m_discMgrFacade
                                            .getUndiscoveredExpectedLocators();
                        }
                        catch (PreferencesException e)
                        {
                            s_logger.log(
                                    Level.FINE,
                                    "Unable to get undiscovered expected locators.",
                                    e);
                        }
                        if (null == notFound)
                        {
                            status.m_tooltip =
                                    Messages
                                            .getString("DiscoveryManagerStatusIndicator.Tooltip.CouldNotDetermineExpectedLookupServices");
                        }
                        else if (0 < notFound.size())
                        {
                            status.m_tooltip =
                                    Messages
                                            .getString("DiscoveryManagerStatusIndicator.Tooltip.SomeExpectedLookupServicesNotDiscovered");
                        }
                        else
                        {
                            // The good icon is set only here and in the all-groups case above: all
                            // configured groups are covered and no expected locator is missing.
                            status.m_isGood = true;
                            status.m_tooltip =
                                    Messages
                                            .getString("DiscoveryManagerStatusIndicator.Tooltip.Success");
                        }
                    }
                }
            }

            // This call is made while the lock is still held, so results reach the event queue in
            // the same order they were computed, and an older status cannot overwrite a newer one.
            showStatus(status);
        }
    }

    /**
     * Show the status.
     * 
     * @param status
     *            The status.
     */
    private void showStatus(final IndicatorStatus status)
    {
        // This method runs on a worker thread, while Swing components must be changed on the event
        // thread, so the change is queued with invokeLater.
        SwingUtilities.invokeLater(new Runnable()
        {
            @SuppressWarnings("synthetic-access")
            public void run()
            {
                Icon icon;
                if (status.m_isGood)
                {
                    icon = s_resources.m_iconGood;
                }
                else
                {
                    icon = s_resources.m_iconBad;
                }

                m_buttonStatusIndicator.setIcon(icon);
                m_buttonStatusIndicator.setToolTipText(status.m_tooltip);
            }
        });
    }

    /**
     * Get undiscovered groups.
     * 
     * @return Each of the groups DiscoveryManager is configured to discover but
     *         cannot discover.
     */
    private Set<String> getUndiscoveredGroups()
    {
        Set<String> retval = null;

        // A null group array gives a null result, which updateStatus reads as "all groups".
        // Otherwise the result is the configured groups minus the discovered ones, with duplicates
        // collapsed by the HashSet.
        String groups[] = m_discMgrFacade.getGroups();
        HashSet<String> requestedGroups = null;
        if (null != groups)
        {
            requestedGroups = new HashSet<String>(Arrays.asList(groups));
        }

        if (null != requestedGroups)
        {
            // The registrars are queried again here, so a registrar that fails only at this point
            // simply adds no groups.
            Set<String> found = getDiscoveredGroups();
            retval = new HashSet<String>(requestedGroups);
            retval.removeAll(found);
        }

        return retval;
    }

    /**
     * Get discovered groups.
     * 
     * @return Each of the groups that Discovery has members.
     */
    private Set<String> getDiscoveredGroups()
    {
        HashSet<String> retval = new HashSet<String>();

        // The result is the union of the groups reported by all current registrars. A
        // RemoteException is only logged, so that registrar's groups then count as undiscovered
        // and the indicator stays bad.
        ServiceRegistrar registrar[] = m_discMgr.getRegistrars();
        for (int idx = 0; idx < registrar.length; idx++)
        {
            try
            {
                retval.addAll(Arrays.asList(registrar[idx].getGroups()));
            }
            catch (RemoteException e)
            {
                s_logger.log(Level.FINE,
                        "Unable to get groups from registrar.", //$NON-NLS-1$
                        e);
            }
        }

        return retval;
    }

    /**
     * Inner class used to decouple the status computation from the
     * SWING event queue.
     */
    private static final class IndicatorStatus
    {
        /** The is good. */
        private boolean m_isGood = false;

        /** The tooltip. */
        private String m_tooltip = ""; //$NON-NLS-1$
    }

    /**
     * Inner class used to get updates to the indicator and to the Discoverer.
     */
    private class InternalDiscoveryListener implements DiscoveryListener
    {

        /** {@inheritDoc} */
        @SuppressWarnings("synthetic-access")
        public void discovered(DiscoveryEvent discoveryevent)
        {
            // The event contents are ignored, and both event kinds cause the same full
            // re-evaluation.
            runUpdate("discover event"); //$NON-NLS-1$
        }

        /** {@inheritDoc} */
        @SuppressWarnings("synthetic-access")
        public void discarded(DiscoveryEvent discoveryevent)
        {
            runUpdate("discard event"); //$NON-NLS-1$
        }

    } // InternalDiscoveryListener

} // DiscoveryManagerStatusIndicator
