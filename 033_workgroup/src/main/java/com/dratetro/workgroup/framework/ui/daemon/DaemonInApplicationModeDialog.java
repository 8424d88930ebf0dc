package com.dratetro.workgroup.framework.ui.daemon;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.LocalConfigurationDialog;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.ui.LookAndFeelSetup;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Dialog to be displayed when the daemon is running in application mode to show the current configuration and state.
 */
public class DaemonInApplicationModeDialog extends JFrame
{
	private static final long serialVersionUID = 1L;
	private static final Logger s_logger = Logger.getLogger(DaemonInApplicationModeDialog.class.getPackage().getName());
	private JPanel m_jContentPane = null;
	private JTextArea m_messageTextArea = null;
	private final String m_serviceName;
	private JButton m_quitButton;
	private JButton m_configButton;
	private JComponent m_userComponentPanel;		
	private JPanel m_buttonPanel;
	private final Object m_exitingLock = new Object();
	private boolean m_exiting = false;
	private boolean m_showModalConfig = true;

	/**
	 * The list of shutdown listeners that will be invoked before the app is shut down.
	 */
	private final List<IApplicationModeShutdownListener> m_shutdownListeners = new Vector<IApplicationModeShutdownListener>();
	
	/**
	 * Constructor for the <code>DaemonInApplicationModeDialog</code>.
	 * 
	 * @param daemonServiceName
	 *            name of the daemon for display purposes
	 */
	public DaemonInApplicationModeDialog(@NonNull String daemonServiceName)
	{
		super();
		m_serviceName = daemonServiceName;
		initialize();
	}
	
	/**
	 * Constructor for the <code>DaemonInApplicationModeDialog</code>. This constructor is deprecated because the
	 * factories are simply ignored.
	 * 
	 * @param daemonServiceName
	 *            name of the daemon for display purposes
	 * @param configurationFactories
	 *            is ignored
	 */
	@Deprecated
	public DaemonInApplicationModeDialog(String daemonServiceName, IConfigurationFactory[] configurationFactories)
	{
		super();
		m_serviceName = daemonServiceName;
		initialize();
	}
		
	/**
	 * This method initializes this.
	 */
	private void initialize()
	{
		try
		{
			LookAndFeelSetup.getInstance().install();
		}
		catch(PreferencesException e)
		{
			s_logger.log(Level.WARNING, "Could not set default Look and Feel.  Details: " + e, e);
		}
		// The close box does not dispose the frame directly; it goes through onQuit so that
		// shutdown listeners can veto it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setResizable(false);
		this.setName("DaemonRunningInApplicationModeDialog");
		this.setTitle(m_serviceName);
		this.setContentPane(getJContentPane());
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				onQuit();
			}
		});
		pack();
	}
	
	/**
	 * Add a button to the front of the <code>JDialog</code>s button list.  Note that
	 * overflowing the space allowed for the buttons will cause the dialog to exceed the width of the screen.
	 * 
	 * @param newButton
	 *            the button to add
	 */
	public void addButton(JButton newButton)
	{
		// Index 0 puts the new button before Configure and Quit. GridLayout(1, 0) keeps one row of
		// equal-width cells, so each added button widens the row.
		getButtonPanel().add(newButton, 0);
	}
	
	/**
	 * Sets the component that will provide the user interface for startup/configuration.
	 * 
	 * @param userComponent
	 *            the configurable component
	 */
	public void setUserComponent(JComponent userComponent)
	{
		// BorderLayout holds one component per region, so a second call displaces the previous
		// user component from the center. pack() then resizes the frame to fit.
		m_userComponentPanel.add(userComponent, BorderLayout.CENTER);
		pack();
	}

	/**
	 * This method initializes m_jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if(m_jContentPane == null)
		{
			m_jContentPane = new JPanel();
			// The 5 px empty border at the bottom separates the buttons from the frame edge.
			m_jContentPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			m_jContentPane.setLayout(new GridBagLayout());
			GridBagConstraints messageGridBagConstraints = new GridBagConstraints();
			messageGridBagConstraints.fill = GridBagConstraints.BOTH;
			messageGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			m_jContentPane.add(getMessageTextArea(), messageGridBagConstraints);
			GridBagConstraints componentGridBagConstraints = new GridBagConstraints();
			componentGridBagConstraints.fill = GridBagConstraints.BOTH;
			componentGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			m_jContentPane.add(getUserComponentPanel(), componentGridBagConstraints);
			GridBagConstraints buttonGridBagConstraints = new GridBagConstraints();
			buttonGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			buttonGridBagConstraints.insets = new Insets(5, 0, 0, 0);
			m_jContentPane.add(getButtonPanel(), buttonGridBagConstraints);
		}
		return m_jContentPane;
	}
	
	/**
	 * Show configuration user interface.
	 */
	private void onConfigure()
	{
		new LocalConfigurationDialog();
	}

	/**
	 * This method initializes m_messageTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getMessageTextArea()
	{
		if(m_messageTextArea == null)
		{
			m_messageTextArea = new JTextArea();
			m_messageTextArea.setName("DaemonDialogMessageArea");
			m_messageTextArea.setText("The " + m_serviceName + " is running.  Press [QUIT] to shut down the service.  "
					+ "Press [CONFIGURE] to change the " + m_serviceName + " settings.");
			m_messageTextArea.setBackground(SystemColor.window);
			m_messageTextArea.setEditable(false);
			m_messageTextArea.setLineWrap(true);
			m_messageTextArea.setWrapStyleWord(true);
			// The fixed preferred size sets the frame width at pack(). Longer service names wrap
			// inside the 542 x 90 area rather than widening it.
			m_messageTextArea.setPreferredSize(new Dimension(542, 90));
		}
		return m_messageTextArea;
	}

	/**
	 * Quit button was pressed.
	 */
	private void onQuit()
	{
		// Every listener must agree. If one vetoes, the frame stays open and show() keeps waiting.
		if(canShutdown())
		{
			dispose();
			synchronized(m_exitingLock)
			{
				// Set under the lock, and notifyAll() wakes the thread waiting in show().
				m_exiting = true;
				m_exitingLock.notifyAll();
			}
		}
	}
	
	/**
	 * Add a listener to be notified when the application mode service is ready to be shut down. This listener will be notified
	 * when the user asks to quit. If the listener vetoes the operation then the application
	 * will not be shut down.
	 * 
	 * @param listener
	 *            sets this listener to receive notifications when the application mode service is ready to be shut down.
	 */
	public void addApplicationModeShutdownListener(@NonNull final IApplicationModeShutdownListener listener)
	{
		// Removing first prevents duplicates. Re-adding an existing listener moves it to the end
		// of the order.
		m_shutdownListeners.remove(listener);
		m_shutdownListeners.add(listener);
	}
	
	/**
	 * Remove a <code>IApplicationModeShutdownListener</code> from the list.
	 * 
	 * @param listener
	 *            to remove from the list.
	 */
	public void removeApplicationModeShutdownListener(@NonNull final IApplicationModeShutdownListener listener)
	{
		m_shutdownListeners.remove(listener);
	}

	/**
	 * Return <code>true</code> if the application can be shut down. Broadcast the shutdown notice to the listeners.
	 * Any one of the listeners can stop the app shutdown process.
	 * 
	 * @return true if all of the listeners agreed but false otherwise.
	 */
	private boolean canShutdown()
	{
		// Listeners are asked in the order they were added, and checking stops at the first veto,
		// so later listeners are not called. With no listeners, quitting is always allowed.
		for(IApplicationModeShutdownListener listener : m_shutdownListeners)
		{
			if(!listener.onApplicationModeShutdown())
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * This method initializes m_userComponentPanel	
	 * 	
	 * @return javax.swing.JComponent	
	 */
	private JComponent getUserComponentPanel()
	{
		if (m_userComponentPanel == null)
		{
			m_userComponentPanel = new JPanel();
			m_userComponentPanel.setLayout(new BorderLayout());
		}
		return m_userComponentPanel;
	}

	/**
	 * This method initializes m_buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel()
	{
		if (m_buttonPanel == null)
		{
			m_buttonPanel = new JPanel();
			// Rows 1, columns 0: any number of buttons in one row, with 5 px between them.
			m_buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));
			m_buttonPanel.add(getConfigureButton());
			m_buttonPanel.add(getQuitButton());
		}
		return m_buttonPanel;
	}

	/**
	 * This method initializes m_configButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getConfigureButton()
	{
		if (m_configButton == null)
		{
			m_configButton = new JButton();
			m_configButton.setText("Configure");
			m_configButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					s_logger.info("actionPerformed()");
					onConfigure();
				}
			});
		}
		return m_configButton;
	}

	/**
	 * This method initializes m_quitButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getQuitButton()
	{
		if (m_quitButton == null) {
			m_quitButton = new JButton();
			m_quitButton.setText("QUIT");
			m_quitButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onQuit();
				}
			});
		}
		return m_quitButton;
	}
	
	/**
	 * Return <code>true</code> if the show() method should display a modal configuration dialog.
	 * 
	 * @return true if we should show a modal configuration dialog
	 * @deprecated the value is not used
	 */
	@Deprecated
	public boolean isShowModalConfig()
	{
		// This value is only stored and returned; nothing in this class reads it.
		return m_showModalConfig;
	}

	/**
	 * Set to <code>true</code> if we want to show a modal configuration dialog.
	 * 
	 * @param showModalConfig
	 *            perform a modal configuration dialog operation
	 * @deprecated this will never do anything
	 */
	@Deprecated
	public void setShowModalConfig(boolean showModalConfig)
	{
		m_showModalConfig = showModalConfig;
	}
	
	/**
	 * Show this dialog and wait here until this dialog is shutdown, then exit the JVM.
	 */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_EXIT")
	public void show()
	{
		// JFrame.show() returns at once, so the calling thread blocks below until onQuit sets
		// m_exiting, and then the whole JVM exits.
		super.show();
		
		synchronized(m_exitingLock)
		{
			while(true)
			{
				// The flag is checked before every wait. This covers a quit that happened before
				// show() started waiting, and spurious wakeups.
				if(m_exiting)
					break;
				try
				{
					m_exitingLock.wait();
				}
				catch(InterruptedException e)
				{
					s_logger.log(Level.WARNING, "An unexpected exception occurred", e);
					// An interrupt also ends the wait, so the JVM exits even though no quit was
					// requested.
					break;
				}
			}
		}
		
		s_logger.info("The " + m_serviceName + " daemon is stopping (Application Mode)");
		System.exit(0);
	}
}
