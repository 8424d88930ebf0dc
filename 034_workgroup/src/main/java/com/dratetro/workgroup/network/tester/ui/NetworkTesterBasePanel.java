package com.dratetro.workgroup.network.tester.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Tests the network path to a host: name resolution, reverse lookup and reachability, with the
 * time each takes.
 */
public class NetworkTesterBasePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /** Milliseconds a reachability test waits. */
    private static final int TIMEOUT = 2000;

    private final JTextField m_host = new JTextField(20);
    private final JTextArea m_results = new JTextArea();

    public NetworkTesterBasePanel()
    {
        super(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel top = new JPanel();
        top.add(new JLabel("Host:")); //$NON-NLS-1$
        top.add(m_host);
        JButton test = new JButton("Test"); //$NON-NLS-1$
        test.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                test(m_host.getText().trim());
            }
        });
        top.add(test);
        add(top, BorderLayout.NORTH);
        m_results.setEditable(false);
        add(new JScrollPane(m_results), BorderLayout.CENTER);
    }

    /**
     * Starts over: the host is this machine, no results.
     */
    public void load()
    {
        try {
            m_host.setText(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            m_host.setText("localhost"); //$NON-NLS-1$
        }
        m_results.setText("");
    }

    /**
     * Runs the tests on the host and shows each result.
     */
    protected void test(String host)
    {
        StringBuilder out = new StringBuilder();
        try {
            long start = System.currentTimeMillis();
            InetAddress[] addresses = InetAddress.getAllByName(host);
            out.append("Resolved ").append(host).append(" in ").append(System.currentTimeMillis() - start).append(" ms\n");
            for (InetAddress address : addresses) {
                out.append("  ").append(address.getHostAddress()).append(" -> ").append(address.getCanonicalHostName());
                start = System.currentTimeMillis();
                boolean reachable = address.isReachable(TIMEOUT);
                out.append(reachable ? ", reachable in " + (System.currentTimeMillis() - start) + " ms\n" : ", not reachable\n");
            }
        } catch (Exception e) {
            out.append("Failed: ").append(e).append('\n');
        }
        m_results.setText(out.toString());
    }
}
