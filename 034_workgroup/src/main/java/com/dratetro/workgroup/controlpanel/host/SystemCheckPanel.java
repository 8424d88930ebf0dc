/*
 * Runs a diagnostic of this host's name resolution on a background thread and shows the findings
 * in a read-only text area and a coloured status panel. The button and every load() both call
 * startSystemCheck, whose thread holds m_systemCheckLock while doSystemCheck runs, so checks run
 * one after another. doSystemCheck lists the system properties and DNS servers. It then compares,
 * for each network adapter and address, the host name and address through forward and reverse DNS
 * lookups, and sets the final status from the flags it gathers. Every report line goes through
 * updateSystemCheckMessage, which appends to the shared m_systemCheckMessage and posts a snapshot
 * to the event thread.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.framework.dns.NetworkUtil;
import com.dratetro.workgroup.util.HostUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import sun.net.util.IPAddressUtil;

/**
 * Control panel used to verify correctness of DNS configuration, and other system checks
 *
 */
final class SystemCheckPanel extends JPanel implements IControlPanelTab
{
    private static final long serialVersionUID = 1L;
    private static final Logger s_logger = Logger.getLogger(SystemCheckPanel.class.getPackage().getName());
    private static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$


    private JTextArea m_dnsCheckDetails;
    private SystemCheckStatusPanel m_systemCheckStatusPanel;
    /**
     * The accumulated report text. It is written only from the check thread while
     * m_systemCheckLock is held, and the event thread sees it only through the snapshots posted by
     * updateSystemCheckMessage.
     */
    private String m_systemCheckMessage = ""; //$NON-NLS-1$
    /**
     * Serializes checks: a second click starts another thread, which waits here until the running
     * check finishes, so two reports never interleave in m_systemCheckMessage.
     */
    private final Object m_systemCheckLock = new Object();



    /**
     * Construct a system check panel.
     */
    public SystemCheckPanel()
    {
        initialize();
    }

    /**
     * This method initializes this control panel
     *
     */
    private void initialize()
    {
        // GridBagLayout
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Three columns, with fixed 7-pixel gutters around a 428-pixel content column; every
        // component goes into column 1. Rows 1 and 4 hold nothing and act as 7-pixel spacers.
        gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
        gridBagLayout.columnWidths = new int[]{7, 428, 7};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.0, 0.0, 0.1};
        gridBagLayout.rowHeights = new int[]{28, 7, 20, 32, 7, 20};
        this.setLayout(gridBagLayout);
        this.setSize(466, 118);
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.setPreferredSize(new Dimension(466, 204));


        JLabel systemCheckLbl = new JLabel();
        systemCheckLbl.setText("System Check Details");

        m_systemCheckStatusPanel = new SystemCheckStatusPanel();

        m_dnsCheckDetails = new JTextArea();
        m_dnsCheckDetails.setEditable(false);

        JScrollPane scrollPane = new JScrollPane(m_dnsCheckDetails);


        JButton systemCheckButton = new JButton();
        systemCheckButton.setText("Perform System Check");
        systemCheckButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The listener only starts the background thread, so the event thread is not
                // blocked while the lookups run.
                startSystemCheck();
            }
        });


        add(m_systemCheckStatusPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(systemCheckLbl, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Only the scroll pane gets non-zero weights in its constraints, so it is the component
        // that stretches when the panel grows.
        add(scrollPane, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(systemCheckButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    }

    /*
     * (non-Javadoc)
     *
     * @see com.dratetro.workgroup.controlpanel.host.IControlPanelTab#isChanged()
     */
    public boolean isChanged()
    {
        // The panel has no editable settings, so it never reports unsaved changes, and commit has
        // nothing to return.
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
        // Each load starts a fresh check in the background and returns without waiting for the DNS
        // lookups.
        startSystemCheck();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dratetro.workgroup.controlpanel.host.IControlPanelTab#commit()
     */
    @Override
    public CommitResult commit() throws CommitException
    {
        return null; // No result.
    }


    /*
     * System Check utilities
     *
     */

    private void clearSystemCheckMessage()
    {
        m_systemCheckMessage = ""; //$NON-NLS-1$
        updateSystemCheckMessage(m_systemCheckMessage);
    }

    private void updateSystemCheckMessage(String message)
    {
        // Null and empty messages are ignored. Anything else becomes one line, padded with two
        // spaces on each side and ended with the platform line separator.
        if (message != null)
        {
            if (message.length() > 0)
            {
                m_systemCheckMessage = m_systemCheckMessage + "  " + message + "  " + NL; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // The report so far is captured in a final local, so the posted Runnable shows the
                // text as it stood at this call, even if more lines are appended before it runs on
                // the event thread.
                final String text = m_systemCheckMessage;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        m_dnsCheckDetails.setText(text);
                    }
                });
            }
        }
    }

    private void dumpSystemProperties()
    {
        updateSystemCheckMessage("System Properties"); //$NON-NLS-1$
        updateSystemCheckMessage("-----------------"); //$NON-NLS-1$
        Properties systemProperties = System.getProperties();
        for (Enumeration<?> e = systemProperties.keys(); e.hasMoreElements();)
        {
            // Each property becomes one report line, in the order the Properties enumeration
            // yields its keys.
            String key = (String)e.nextElement();
            String value = systemProperties.getProperty(key);
            updateSystemCheckMessage("   Property: " + key + "   Value: " + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }



    /**
     * The check's name lookups can take long, so it runs on a thread of its own; one check at a
     * time, and its display updates go to the event thread.
     */
    private void startSystemCheck()
    {
        Thread checkThread = new Thread(new Runnable()
        {
            public void run()
            {
                synchronized (m_systemCheckLock)
                {
                    doSystemCheck();
                }
            }
        }, "System Check"); //$NON-NLS-1$
        // A daemon thread, so a check still blocked on a lookup does not keep the JVM running at
        // exit.
        checkThread.setDaemon(true);
        checkThread.start();
    }

    private void setSystemCheckStatus(final String message, final Color color)
    {
        // Status text and colour change inside one event-thread task, so the panel never shows a
        // new message with the old colour.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                m_systemCheckStatusPanel.setStatusMessage(message);
                m_systemCheckStatusPanel.setStatusColor(color);
            }
        });
    }

    private void doSystemCheck()
    {
        s_logger.info("Performing System Check..."); //$NON-NLS-1$

        // Error status is kept local to this method so that each check starts fresh.
        boolean resolveErrorsOccurred = false;
        boolean dnsConfigurationWarningOccurred = false;

        // Resets the accumulated report before the status turns yellow; every later line is
        // appended to the cleared text.
        clearSystemCheckMessage();
        setSystemCheckStatus("Checking...", Color.YELLOW); //$NON-NLS-1$

        updateSystemCheckMessage("Performing System Check..."); //$NON-NLS-1$
        dumpSystemProperties();

        NetworkUtil networkUtil = new NetworkUtil();
        // The DNS servers on the Java side. They are printed once here and later compared with
        // each adapter's native list.
        List<String> dnsJavaServers = NetworkUtil.getDNSJavaServers();
        updateSystemCheckMessage("DNS server(s): " + dnsJavaServers); //$NON-NLS-1$

        // A set, so the per-adapter comparison ignores order and duplicates: adapter servers [b,
        // a] against Java's [a, b] count as equal, and they are not printed.
        Set<String> dnsJavaServerSet = new HashSet<String>(dnsJavaServers);

        // Loop through all of the adapters getting a network address / host name, and then ensure
        // we can resolve it to the same address.
        long numAdapters = 0;
        try
        {
            // If this fails (also where the native library is not loaded), the count stays 0 and no adapter is checked. dnsConfigured then stays
            // false, and the report says no DNS servers are configured.
            numAdapters = networkUtil.getNumAdapters();
        }
        catch (Exception | LinkageError e1)
        {
            s_logger.log(Level.WARNING, "Error detecting network adapters", e1); //$NON-NLS-1$
        }

        // The reported count is printed before the clamp below. A machine reporting 20 adapters
        // shows 20 here, but only adapters 0 to 15 are examined.
        updateSystemCheckMessage(numAdapters + " network adapter(s) detected."); //$NON-NLS-1$
        final long MAX_ADAPTERS = 16;
        if (numAdapters > MAX_ADAPTERS)
        {
            numAdapters = MAX_ADAPTERS;
        }
        // Set when any examined adapter with at least one address yields a non-empty native DNS
        // server list. It decides whether the closing no-DNS message is shown.
        boolean dnsConfigured = false;
        for (long j=0; j < numAdapters; j++)
        {
            long numAddrs = 0;
            try
            {
                // If this throws, numAddrs stays 0 and the else branch reports the adapter as
                // having no IP address.
                numAddrs = networkUtil.getNumIpAddrs(j);
            }
            catch (Exception e)
            {
                s_logger.warning("Unable to fetch address for adapter " + (j + 1)); //$NON-NLS-1$
            }
            if (numAddrs >= 1)
            {
                // Starts empty, so a failed native lookup still leaves a usable list. Its size of
                // 0 leaves dnsConfigured unset and makes the summary step report that the adapter
                // has no DNS servers.
                List<String> dnsServers = new ArrayList<String>();
                try
                {
                    dnsServers = networkUtil.getNativeDNSServers(j);
                    if (dnsServers.size() > 0)
                    {
                        dnsConfigured = true;
                    }
                }
                catch (Exception e)
                {
                    s_logger.fine("Error accessing the DNS server for adapter " + (j + 1)); //$NON-NLS-1$
                }
                // Per-adapter flags, folded into the method-wide flags after the address loop.
                // dnsServersOutput limits the adapter's DNS server note to one per adapter.
                boolean ipAddrDiff = false;
                boolean ipNameResolveError = false;
                boolean dnsServersOutput = false;
                for (int i=0; i < numAddrs; i++)
                {
                    String ipAddress = null;
                    try
                    {
                        ipAddress = networkUtil.getIpAddr(j, i);
                    }
                    catch (Exception e)
                    {
                        s_logger.warning("Unable to fetch address for adapter " + (j + 1)); //$NON-NLS-1$
                        // An address that cannot be fetched is skipped without any lookups, and
                        // the loop goes on to the next address.
                        continue;
                    }
                    if("0.0.0.0".equalsIgnoreCase(ipAddress)) //$NON-NLS-1$
                    {
                        updateSystemCheckMessage("No IP address assigned to adapter " + (j + 1)); //$NON-NLS-1$
                        // An unassigned address ends the scan of this adapter. Its later addresses
                        // are not reported, and neither is its DNS server note unless an earlier
                        // address already printed it.
                        break;
                    }

                    updateSystemCheckMessage("IP address assigned to adapter " + (j + 1) + " is " + ipAddress); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    // Defaults to the address literal. If the host name cannot be determined, the
                    // later lookups run on the address itself, and the literal check in the
                    // finally block reports the missing host name.
                    String ipNameFromLocalAddr = ipAddress;

                    try
                    {
                        ipNameFromLocalAddr = HostUtil.getHostName();
                        // Strip '.' suffix if it exists.
                        ipNameFromLocalAddr = stripTrailingDot(ipNameFromLocalAddr);
                    }
                    catch (UnknownHostException e)
                    {
                        // This is not fatal... we can still resolve IP to IP (i.e. reverse DNS lookup works)
                        s_logger.warning("Host unable to determine own name."); //$NON-NLS-1$
                    }
                    finally
                    {
                        updateSystemCheckMessage("Local hostname for IP address " + ipAddress + " is " + ipNameFromLocalAddr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        if (IPAddressUtil.isIPv4LiteralAddress(ipNameFromLocalAddr) || IPAddressUtil.isIPv6LiteralAddress(ipNameFromLocalAddr))
                        {
                            updateSystemCheckMessage("  It looks like your machine does not have a local hostname"); //$NON-NLS-1$
                        }
                    }
                    String ipAddressFromLocalName = null;
                    try
                    {
                        // On failure ipAddressFromLocalName stays null. The equality test further
                        // down then fails, so the address-mismatch warning is issued alongside the
                        // resolve error.
                        ipAddressFromLocalName = networkUtil.lookup(ipNameFromLocalAddr);
                        // The line ends with a plain period when the lookup returns the adapter's
                        // own address; otherwise the local address is appended for comparison.
                        updateSystemCheckMessage("Name " + ipNameFromLocalAddr + " resolved to address " + ipAddressFromLocalName  //$NON-NLS-1$ //$NON-NLS-2$
                                + (ipAddress.equalsIgnoreCase(ipAddressFromLocalName) ? "." :  " (compare to local IP: " + ipAddress + ").")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    catch (Exception e)
                    {
                        ipNameResolveError = true;
                        updateSystemCheckMessage("Error: Unable to resolve an ip address from ip name " + ipNameFromLocalAddr + "."); //$NON-NLS-1$ //$NON-NLS-2$
                        // The check continues with the remaining lookups.
                    }

                    // If the reverse lookup throws, this placeholder stays. Unless the local name
                    // is literally "unknown", the comparison below then fails, and the
                    // name-mismatch warning follows the resolve error.
                    String ipNameFromReverseDns="unknown"; //$NON-NLS-1$
                    try
                    {
                        ipNameFromReverseDns = NetworkUtil.reverseDNSLookup(ipAddress);
                        // Strip '.' suffix if it exists.
                        ipNameFromReverseDns = stripTrailingDot(ipNameFromReverseDns);
                        updateSystemCheckMessage("Address " + ipAddress + " resolved to name " + ipNameFromReverseDns  //$NON-NLS-1$ //$NON-NLS-2$
                                + (ipNameFromLocalAddr.equalsIgnoreCase(ipNameFromReverseDns) ? "." :  " (compare to local name: " + ipNameFromLocalAddr + ").")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    catch (Exception e)
                    {
                        ipNameResolveError = true;
                        updateSystemCheckMessage("Error: Unable to resolve an ip name from ip address " + ipAddress + "."); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    // A name mismatch counts as a configuration warning, not a resolve error, so
                    // on its own it yields Passed with Warning(s).
                    if (!ipNameFromLocalAddr.equalsIgnoreCase(ipNameFromReverseDns))
                    {
                        dnsConfigurationWarningOccurred = true;
                        updateSystemCheckMessage("Warning: Local hostname (" + ipNameFromLocalAddr  //$NON-NLS-1$
                                + ") does not match DNS registered hostname (" + ipNameFromReverseDns + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                        // When reverse DNS returns an address literal instead of a name, the
                        // report adds a hint that the reverse entry is missing.
                        if (IPAddressUtil.isIPv4LiteralAddress(ipNameFromReverseDns) || IPAddressUtil.isIPv6LiteralAddress(ipNameFromReverseDns))
                        {
                            updateSystemCheckMessage("  It looks like your machine is missing a reverse DNS entry"); //$NON-NLS-1$
                        }

                    }
                    if ((null != ipAddress) && (!ipAddress.equalsIgnoreCase(ipAddressFromLocalName)))
                    {
                        ipAddrDiff= true;
                        updateSystemCheckMessage("Warning: Local address (" + ipAddress  //$NON-NLS-1$
                                + ") does not match DNS registered address (" + ipAddressFromLocalName + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    if (!dnsServersOutput)
                    {
                        dnsServersOutput = true;
                        if (dnsServers.size()==0)
                        {
                            updateSystemCheckMessage("This adapter has no DNS servers"); //$NON-NLS-1$
                        }
                        else
                        {
                            Set<String> dnsServerSet = new HashSet<String>(dnsServers);
                            // The adapter's servers are printed only when they differ from the
                            // Java-side list; a match is already covered by the DNS server(s) line
                            // at the top of the report.
                            if (!dnsServerSet.equals(dnsJavaServerSet))
                            {
                                updateSystemCheckMessage("This adapter's DNS server(s): " + dnsServers ); //$NON-NLS-1$
                            }
                        }
                    }

                }
                if (ipAddrDiff)
                {
                    dnsConfigurationWarningOccurred = true;
                }
                if (ipNameResolveError)
                {
                    resolveErrorsOccurred = true;
                }

            }
            else
            {
                updateSystemCheckMessage("No IP address assigned to adapter " + (j + 1)); //$NON-NLS-1$
            }

        }
        // When no adapter supplied DNS servers, the report explains this and forces at least a
        // warning. The generic resolve message below is then skipped even if lookups failed.
        if (!dnsConfigured)
        {
            String dnsConfigurationMsg = "No DNS servers were configured for this machine.  This may not present a problem" + NL //$NON-NLS-1$
                    + "if your system is set up for static ip name resolution (host files)."; //$NON-NLS-1$
            updateSystemCheckMessage(dnsConfigurationMsg);
            dnsConfigurationWarningOccurred = true;
        }
        else if (dnsConfigurationWarningOccurred || resolveErrorsOccurred)
        {
            updateSystemCheckMessage("An error occurred resolving names against your configured DNS servers.  Please double check your DNS configuration."); //$NON-NLS-1$
        }


        // Resolve errors outrank warnings. One failed reverse lookup plus a name mismatch gives
        // Failed (red), a mismatch alone gives Passed with Warning(s) (yellow), and a run with
        // neither flag set gives Passed (green).
        if (resolveErrorsOccurred)
        {
            setSystemCheckStatus("Failed", Color.RED); //$NON-NLS-1$
        }
        else if (dnsConfigurationWarningOccurred)
        {
            setSystemCheckStatus("Passed with Warning(s)", Color.YELLOW); //$NON-NLS-1$
        }
        else
        {
            setSystemCheckStatus("Passed", Color.GREEN); //$NON-NLS-1$
        }
    }

    /**
     * Removes one trailing root dot from a fully qualified name, so names compare equal with and
     * without it; host must be non-null.
     */
    private String stripTrailingDot(String host)
    {
        if (host.endsWith(".")) //$NON-NLS-1$
        {
            return host.substring(0, host.length()-1);
        }
        else
        {
            return host;
        }
    }
}
