/*
 * Application entry point and top-level frame. main registers the application icon, then on the
 * event thread installs the look and feel, obtains the single frame, centers it and shows it. The
 * frame uses a HostControlPanelComponent as its content pane and listens for its done signal to
 * end the process. Closing the window also exits the VM.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.framework.ui.ApplicationIconRegistry;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.ui.LookAndFeelSetup;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Host Control Panel
 */
public class HostControlPanel extends JFrame
        implements IHostControlPanelDoneListener {
    /**
     * Serial UID
     */
    private static final long serialVersionUID = 1;

    /**
     * Created lazily by the synchronized getter, so only one instance is built.
     */
    private static HostControlPanel s_theHostControlPanel = null;

    private HostControlPanelComponent m_hostControlPanelComponent;

    /**
     * Creates and opens a new Host Control Panel on the EDT.
     */
    public static void main(String[] args) {
        // Register the application icon before the frame is created.
        final URL iconUrl =
            HostControlPanel.class.getResource("resources/images/ApplicationIcon.png");
        // A missing resource just leaves no icon registered, and the constructor then skips
        // setIconImage.
        if (iconUrl != null) {
            final ImageIcon imageIcon = new ImageIcon(iconUrl);
            ApplicationIconRegistry.getInstance().setIcon(imageIcon);
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Installed before the frame is built so its components are created under that
                    // look and feel; a preferences failure keeps the current one.
                    LookAndFeelSetup.getInstance().install();
                } catch (PreferencesException pe) {
                    // Silently ignored.
                }

                final HostControlPanel cp = getTheHostControlPanel();
                // A null argument centers the frame on the screen.
                cp.setLocationRelativeTo(null);
                cp.setVisible(true);
            }
        });
    }

    /**
     * @return The one and only <code>HostControlPanel</code>.
     */
    private static synchronized HostControlPanel getTheHostControlPanel() {
        if (s_theHostControlPanel == null) {
            s_theHostControlPanel = makeHostControlPanel();
        }
        return s_theHostControlPanel;
    }

    /**
     * @return A new <code>HostControlPanel</code>.
     */
    private static HostControlPanel makeHostControlPanel() {
        final HostControlPanel cp = new HostControlPanel();
        // Replaces the DISPOSE_ON_CLOSE set in the constructor, so for this instance closing does
        // nothing itself and the listener exits the VM.
        cp.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        cp.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                System.exit(0);
            }
        });
        return cp;
    }

    /**
     * Creates a new Host Control Panel.
     */
    public HostControlPanel() {
        final ImageIcon icon =
            ApplicationIconRegistry.getInstance().getIcon();
        if (icon != null) {
            this.setIconImage(icon.getImage());
        }
        this.setTitle(Messages.getString("HostControlPanel.Title")); //$NON-NLS-1$
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setSize(538, 409);
        this.m_hostControlPanelComponent = new HostControlPanelComponent(true);
        this.setContentPane(this.m_hostControlPanelComponent);
        // When the component reports done, done() below ends the process.
        this.m_hostControlPanelComponent.addDoneListener(this);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_EXIT")
    public void done() {
        // Deregisters first so the component stops holding this frame as a listener, then disposes
        // the frame and exits with status 0.
        this.m_hostControlPanelComponent.removeDoneListener(this);
        this.dispose();
        System.exit(0);
    }
}
