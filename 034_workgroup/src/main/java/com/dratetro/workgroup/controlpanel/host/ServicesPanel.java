package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.activation.ActivatableControlFacade;
import com.dratetro.workgroup.activation.ActivatableStartType;
import com.dratetro.workgroup.activation.ActivatableStatusType;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.framework.ui.AlertFactory;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.remoting.setting.GroupsSetting;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A tab for the Control Panel application that lets the user start and stop
 * activatable-type services.
 */
final class ServicesPanel extends JPanel implements IControlPanelTab {

	private static final long serialVersionUID = 1;

	/** The logger. */
	private static final Logger s_logger = Logger
		.getLogger(com.dratetro.workgroup.controlpanel.host.ServicesPanel.class.getPackage().getName());

	/**
	 * Status type flag indicating that the status is not known for some reason.
	 */
	private static final int STATUS_UNKNOWN = -1;
	/** Status type flag indicating that all services are running. */
	private static final int STATUS_ALL_ACTIVE = 0;
	/** Status type flag indicating that at least one service is running. */
	private static final int STATUS_SOME_ACTIVE = 1;
	/**
	 * Status type flag indicating that all specified services are not running.
	 */
	private static final int STATUS_NONE_ACTIVE = 2;
	/** Status type flag indicating that at least one service is starting. */
	private static final int STATUS_STARTING = 3;
	/** Status type flag indicating that at least one service is stopping. */
	private static final int STATUS_STOPPING = 4;
	/** The period at which the status indicator is updated. */
	private static final long STATUS_UPDATE_PERIOD_MS = 1000;
	/** Number of status updates between refreshes of the list of services. */
	private static final long SERVICES_UPDATE_CYCLE = 30;

	private JLabel m_label = null;
	private JTextField m_tfDescription = null;
	private JPanel m_panel = null;
	private JButton m_btnStartServices = null;
	private JButton m_btnStopServices = null;
	private JButton m_btnAdvancedServices = null;

	/** Filler panel. */
	private JPanel m_panel1 = null;

	/** The list of activatables to use to start and stop services. */
	private List<IActivatable> m_activatables = new ArrayList<IActivatable>();
	/** Task for checking the status of the activatables. */
	private StatusTask m_statusTask = null;
	/** Map of status type -> icon. */
	private Map<Integer, ImageIcon> m_mapStatusIcons = Collections
		.synchronizedMap(new HashMap<Integer, ImageIcon>());
	/**
	 * Label with no text and an icon indicating the current status of the
	 * services.
	 */
	private JLabel m_labelStatusIcon = null;
	/** Static label. */
	private JLabel m_label1 = null;
	/** Display of the default workgroup for manual-start daemon services. */
	private JTextField m_tfWorkgroup = null;
	/** Button used to change the default workgroup for manual-start services. */
	private JButton m_btnEdit = null;
	/** Holding place for the value of the workgroup editing field. */
	private String m_strWorkgroup;
	/** True to signal the update of activatables on next status update cycle. */
	private volatile boolean m_cleanupActivatablesPending = false;
	/** True to use simplified user interface for the Macintosh OS. */
	private boolean m_simplifiedMacInterface = false;

	/**
	 * Task that periodically updates the status indicator.
	 */
	private class StatusTask extends TimerTask {

		/** Counts status updates between refreshes of the list of services. */
		private int m_servicesUpdateCycle = 0;
		/** The icon to be displayed by the status indicator. */
		private ImageIcon m_icon = null;
		/** The description to be displayed by the status indicator. */
		private String m_description = "";

		/**
		 * Read the status of the activatables and update the status indicator.
		 * 
		 * @see TimerTask#run()
		 */
		@Override
		public void run() {

			// load() sets this flag on another thread, which is why it is volatile. It is cleared
			// only after a successful reload, so a failed reload is retried on the next tick. The
			// periodic cycle counter does not advance on ticks that take this branch.
			if (m_cleanupActivatablesPending) {

				// A recently removed activatable has been deleted from the
				// underlying activation service
				// so we need to re-issue the getActivatables() call to ensure
				// that we have an up to date list.

				try {
					updateActivatables();
					m_cleanupActivatablesPending = false;
				} catch (ActivationException ae) {
					// Keep using the previous list
				}
			} else {
				updateActivatablesMaybe();
			}

			// This reads the field once into a local. updateActivatables() can replace
			// m_activatables from the Swing thread while this loop runs, and the loop then keeps
			// iterating one consistent list.
			List<IActivatable> activatables = m_activatables;
			Set<ActivatableStatusType> setTypes = new HashSet<ActivatableStatusType>();

			for (IActivatable activatable : activatables) {

				try {

					// Only start type values 1 through 4 contribute to the summary. Activatables
					// with any other start type are ignored entirely. If none qualify, the set
					// stays empty and the "No.Services" text is shown.
					switch (activatable.getStartType().getValue()) {

					case ActivatableStartType.AUTOMATIC:
					case ActivatableStartType.MANUAL:
					case ActivatableStartType.CONTROLLED:
					case ActivatableStartType.AUTOMATIC_DELAYED:
						setTypes.add(activatable.getStatus().getStatusType());
						break;
					}
				} catch (ActivationException ae) {
					// There was a problem getting status from the activatable
					// so we indicate an unknown status
					setTypes.add(ActivatableStatusType.other);
				}
			}

			boolean hasUnknownStatus = setTypes
				.contains(ActivatableStatusType.other);
			boolean hasStarted = setTypes.contains(ActivatableStatusType.active);
			boolean hasStopped = setTypes
				.contains(ActivatableStatusType.inactive);
			boolean hasStarting = setTypes
				.contains(ActivatableStatusType.starting);
			boolean hasStopping = setTypes
				.contains(ActivatableStatusType.stopping);
			boolean hasAnyRunning = hasStarted || hasStarting || hasStopping;
			int statusType;
			String description;

			// The checks run in priority order: unknown, then stopping, then starting, then
			// running or stopped. For example, one active and one inactive gives
			// STATUS_SOME_ACTIVE. One starting plus one that failed to report gives
			// STATUS_UNKNOWN, because the failure wins.
			if (hasUnknownStatus) {
				statusType = STATUS_UNKNOWN;
				description = Messages.getString("ServicesPanel.Some.Unknown");
			} else if (hasStopping) {
				statusType = STATUS_STOPPING;
				description = Messages
					.getString("ServicesPanel.Some.Stopping");
			} else if (hasStarting) {
				statusType = STATUS_STARTING;
				description = Messages
					.getString("ServicesPanel.Some.Starting");
			} else if (hasAnyRunning) {
				if (hasStopped) {
					statusType = STATUS_SOME_ACTIVE;
					description = Messages
						.getString("ServicesPanel.Some.Running");
				} else {
					statusType = STATUS_ALL_ACTIVE;
					description = Messages
						.getString("ServicesPanel.All.Running");
				}
			} else {
				if (hasStopped) {
					statusType = STATUS_NONE_ACTIVE;
					description = Messages
						.getString("ServicesPanel.None.Running");
				} else {
					// no services with a monitored start type
					statusType = STATUS_UNKNOWN;
					description = Messages
						.getString("ServicesPanel.No.Services");
				}
			}

			// The icon can be null if its image resource was not found. The label then shows no
			// icon.
			m_icon = m_mapStatusIcons.get(statusType);
			m_description = description;

			// Run the local UI display updates on the Swing thread:
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The fields are read when this Runnable runs on the Swing thread, not when it
					// was queued. If a later tick overwrites them first, the latest values are
					// shown.
					m_labelStatusIcon.setIcon(m_icon);
					m_tfDescription.setText(m_description);
				}
			});
		}

		/**
		 * Update the list of activatables iff enough time has elapsed, since it
		 * can take a long time to read the full list of activatables.
		 */
		private void updateActivatablesMaybe() {

			m_servicesUpdateCycle++;

			// With SERVICES_UPDATE_CYCLE = 30 and a 1000 ms period, the full list is reread on
			// every 30th tick, about every 30 s. The first reread comes at tick 30, not tick 0.
			if (0 == (m_servicesUpdateCycle % SERVICES_UPDATE_CYCLE)) {
				try {
					ServicesPanel.this.updateActivatables();
				} catch (ActivationException ae) {
					// Keep using the previous list
				}

				// The counter is reset even when the reread fails, so a failure waits a full cycle
				// before the next attempt.
				m_servicesUpdateCycle = 0;
			}
		}
	}

	/**
	 * Constructor
	 */
	public ServicesPanel() {

		this(false);
	}

	/**
	 * Constructor
	 * 
	 * @param simplifiedMacInterface
	 *            A boolean indicating if the simplified interface is used for
	 *            the Macintosh OS.
	 */
	public ServicesPanel(boolean simplifiedMacInterface) {
		// This must be assigned before initialize(), which reads it to decide which widgets to
		// add.
		m_simplifiedMacInterface = simplifiedMacInterface;

		initializeIcons();
		initialize();

		// The status task must not start in the simplified interface. m_tfDescription is never
		// created there, and StatusTask.run() writes to it.
		if (!simplifiedMacInterface) {
			// The simplified interface does not show the service status.
			initializeActivatables();
		}
	}

	/**
	 * Load the activatables and start the status task.
	 */
	private void initializeActivatables() {

		try {
			// The status task starts only if the first list load succeeds. Otherwise the error
			// dialog is shown and the status display is never updated.
			updateActivatables();
			startStatusTask();
		} catch (ActivationException ae) {
			AlertFactory
				.showMessageDialog(ServicesPanel.this,
					Messages.getString("ServicesPanel.No.Activatables"), //$NON-NLS-1$
					ae,
					Messages
						.getString("ServicesPanel.Cannot.Display.Status"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void updateActivatables() throws ActivationException {

		// The field is replaced with a new list rather than modified. Threads still holding the
		// previous reference therefore keep a consistent list.
		m_activatables = new ActivatableControlFacade().getSystemActivatables();
	}

	/**
	 * Initialize the icons used to indicate the system status in the GUI.
	 */
	private void initializeIcons() {
		m_mapStatusIcons.put(
			STATUS_UNKNOWN,
			getIcon("ActivatableUnknown.png")); //$NON-NLS-1$
		m_mapStatusIcons.put(
			STATUS_ALL_ACTIVE,
			getIcon("ActivatableStatusActive.png")); //$NON-NLS-1$
		m_mapStatusIcons.put(
			STATUS_SOME_ACTIVE,
			getIcon("ActivatableStatusSomeActive.png")); //$NON-NLS-1$
		m_mapStatusIcons.put(
			STATUS_NONE_ACTIVE,
			getIcon("ActivatableStatusInactive.png")); //$NON-NLS-1$
		m_mapStatusIcons.put(
			STATUS_STARTING,
			getIcon("ActivatableStatusStarting.png")); //$NON-NLS-1$
		m_mapStatusIcons.put(
			STATUS_STOPPING,
			getIcon("ActivatableStatusStopping.png")); //$NON-NLS-1$
	}

	private ImageIcon getIcon(String iconFile) {

		// The path is relative, so getResource() resolves it against this class's package.
		String fileName = "resources/images/" + iconFile; //$NON-NLS-1$
		URL urlIcon = this.getClass().getResource(fileName);
		ImageIcon icon = null;

		// This returns null when the image resource is missing, and callers store that null as the
		// icon.
		if (null != urlIcon) {
			icon = new ImageIcon(urlIcon);
		}

		return icon;
	}

	/** Start the task used to check the status of the activatables. */
	private void startStatusTask() {

		// The guard keeps repeated calls from creating a second timer. The timer thread is a
		// daemon, so it does not keep the JVM alive. A zero delay runs the first update at once.
		if (null == m_statusTask) {

			m_statusTask = new StatusTask();

			// Launch the task immediately and run it periodically
			new Timer("Service Status Checker", true) //$NON-NLS-1$
				.schedule(
					m_statusTask,
					0,
					STATUS_UPDATE_PERIOD_MS);
		}
	}

	/**
	 * Start the services.
	 */
	private void doStartServices() {

		try {
			// The list is reread before acting so the start uses the current set of services. If
			// the reread fails, nothing is started and the error dialog is shown instead.
			updateActivatables();
			new ServicesStarter().startServices(SwingUtilities
				.getAncestorOfClass(Frame.class, ServicesPanel.this),
				m_activatables);
		} catch (ActivationException ae) {
			AlertFactory
				.showMessageDialog(ServicesPanel.this,
					Messages.getString("ServicesPanel.No.Activatables"), //$NON-NLS-1$
					ae,
					Messages.getString("ServicesPanel.Cannot.Start"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Stop the services.
	 */
	private void doStopServices() {

		try {
			// The list is reread before acting for the same reason as in doStartServices(). If the
			// reread fails, nothing is stopped.
			updateActivatables();
			new ServicesStarter().stopServices(SwingUtilities
				.getAncestorOfClass(Frame.class, ServicesPanel.this),
				m_activatables);
		} catch (ActivationException ae) {
			AlertFactory
				.showMessageDialog(ServicesPanel.this,
					Messages.getString("ServicesPanel.No.Activatables"), //$NON-NLS-1$
					ae,
					Messages.getString("ServicesPanel.Cannot.Stop"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		m_label1 = new JLabel();
		GridBagConstraints gridBagConstraintsWorkgroupLabel = new GridBagConstraints();
		GridBagConstraints gridBagConstraintsWorkgroupField = new GridBagConstraints();
		GridBagConstraints gridBagConstraintsEditButton = new GridBagConstraints();

		m_labelStatusIcon = new JLabel();
		GridBagConstraints gridBagConstraintsStatusIcon = new GridBagConstraints();
		GridBagConstraints gridBagConstraintsFiller = new GridBagConstraints();
		GridBagConstraints gridBagConstraintsButtons = new GridBagConstraints();
		GridBagConstraints gridBagConstraintsDescription = new GridBagConstraints();
		GridBagConstraints gridBagConstraintsStatusLabel = new GridBagConstraints();
		m_label = new JLabel();

		// The layout grid is as follows. Row 0 holds the workgroup label, field (columns 1 and 2)
		// and Edit button (column 3). Row 1 holds the status label, icon and description (columns
		// 2 and 3). Row 2 holds the button panel. Row 3 holds the filler panel, whose weighty of 1
		// pushes the rest to the top.
		this.setLayout(new GridBagLayout());
		this.setSize(466, 118);
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		m_label.setText(Messages.getString("ServicesPanel.Status.Label")); //$NON-NLS-1$
		m_label.setHorizontalAlignment(SwingConstants.RIGHT);
		gridBagConstraintsStatusLabel.gridx = 0;
		gridBagConstraintsStatusLabel.gridy = 1;
		gridBagConstraintsStatusLabel.ipadx = 0;
		gridBagConstraintsStatusLabel.ipady = 0;
		gridBagConstraintsStatusLabel.insets = new java.awt.Insets(5, 0, 0, 0);
		gridBagConstraintsStatusLabel.anchor = GridBagConstraints.EAST;
		gridBagConstraintsDescription.gridx = 2;
		gridBagConstraintsDescription.gridy = 1;
		gridBagConstraintsDescription.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraintsDescription.insets = new java.awt.Insets(5, 5, 0, 0);
		gridBagConstraintsDescription.anchor = GridBagConstraints.WEST;
		gridBagConstraintsDescription.gridwidth = 2;
		gridBagConstraintsButtons.gridx = 2;
		gridBagConstraintsButtons.gridy = 2;
		gridBagConstraintsButtons.ipadx = 0;
		gridBagConstraintsButtons.ipady = 0;
		gridBagConstraintsButtons.insets = new java.awt.Insets(5, 0, 0, 0);
		gridBagConstraintsButtons.fill = GridBagConstraints.NONE;
		gridBagConstraintsButtons.anchor = GridBagConstraints.EAST;
		gridBagConstraintsButtons.weightx = 0.0;
		gridBagConstraintsFiller.gridx = 0;
		gridBagConstraintsFiller.gridy = 3;
		gridBagConstraintsFiller.ipadx = 0;
		gridBagConstraintsFiller.insets = new java.awt.Insets(0, 0, 0, 0);
		gridBagConstraintsFiller.fill = GridBagConstraints.NONE;
		gridBagConstraintsFiller.weighty = 1.0D;
		gridBagConstraintsFiller.anchor = GridBagConstraints.NORTHWEST;
		m_labelStatusIcon.setText(""); //$NON-NLS-1$
		m_labelStatusIcon
			.setPreferredSize(new java.awt.Dimension(18, 18));
		gridBagConstraintsStatusIcon.gridx = 1;
		gridBagConstraintsStatusIcon.gridy = 1;
		gridBagConstraintsStatusIcon.anchor = GridBagConstraints.WEST;
		gridBagConstraintsStatusIcon.insets = new java.awt.Insets(5, 5, 0, 0);
		gridBagConstraintsButtons.gridwidth = 3;
		gridBagConstraintsWorkgroupLabel.gridx = 0;
		gridBagConstraintsWorkgroupLabel.gridy = 0;
		gridBagConstraintsWorkgroupLabel.anchor = GridBagConstraints.EAST;
		m_label1
			.setText(Messages.getString("ServicesPanel.Workgroup")); //$NON-NLS-1$
		gridBagConstraintsWorkgroupField.gridx = 1;
		gridBagConstraintsWorkgroupField.gridy = 0;
		gridBagConstraintsWorkgroupField.weightx = 1.0;
		gridBagConstraintsWorkgroupField.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraintsWorkgroupField.gridwidth = 2;
		gridBagConstraintsWorkgroupField.anchor = GridBagConstraints.WEST;
		gridBagConstraintsWorkgroupField.insets = new java.awt.Insets(0, 5, 0, 0);
		gridBagConstraintsEditButton.gridx = 3;
		gridBagConstraintsEditButton.gridy = 0;
		gridBagConstraintsEditButton.anchor = GridBagConstraints.WEST;
		gridBagConstraintsEditButton.insets = new java.awt.Insets(0, 5, 0, 0);

		// The status widgets are added only in the full interface. In the simplified one,
		// m_tfDescription and m_panel stay null.
		if (!m_simplifiedMacInterface) {
			this.add(m_labelStatusIcon, gridBagConstraintsStatusIcon);
			this.add(m_label, gridBagConstraintsStatusLabel);
			this.add(getJTextField(), gridBagConstraintsDescription);
			this.add(getJPanel(), gridBagConstraintsButtons);
		}

		this.add(getJPanel1(), gridBagConstraintsFiller);

		this.add(m_label1, gridBagConstraintsWorkgroupLabel);
		this.add(getJTextField2(), gridBagConstraintsWorkgroupField);
		this.add(getM_btnEdit(), gridBagConstraintsEditButton);
	}

	/**
	 * This method initializes m_tfDescription
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {

		if (m_tfDescription == null) {

			m_tfDescription = new JTextField();
			m_tfDescription.setEditable(false);
		}

		return m_tfDescription;
	}

	/**
	 * This method initializes m_panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {

		if (m_panel == null) {

			// Because the row count is nonzero, GridLayout ignores the column count. The three
			// buttons therefore share one row in equal-width cells.
			GridLayout gridLayout = new GridLayout();

			m_panel = new JPanel();
			m_panel.setLayout(gridLayout);
			gridLayout.setRows(1);
			gridLayout.setColumns(1);
			gridLayout.setHgap(4);
			gridLayout.setVgap(1);

			m_panel.add(getM_btnStartServices(), null);
			m_panel.add(getM_btnStopServices(), null);
			m_panel.add(getM_btnAdvancedServices(), null);
		}

		return m_panel;
	}

	/**
	 * Initializes the button used to start services.
	 * 
	 * @return The m_btnStartServices button.
	 */
	private JButton getM_btnStartServices() {

		if (m_btnStartServices == null) {
			m_btnStartServices = new JButton();
			m_btnStartServices
				.setText(Messages.getString("ServicesPanel.Button.Start.Text")); //$NON-NLS-1$
			m_btnStartServices
				.setToolTipText(Messages
					.getString("ServicesPanel.Button.Start.ToolTip")); //$NON-NLS-1$
			m_btnStartServices.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doStartServices();
				}
			});
		}

		return m_btnStartServices;
	}

	/**
	 * This method initializes m_btnStopServices
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getM_btnStopServices() {

		if (m_btnStopServices == null) {

			m_btnStopServices = new JButton();
			m_btnStopServices
				.setText(Messages.getString("ServicesPanel.Button.Stop.Text")); //$NON-NLS-1$
			m_btnStopServices
				.setToolTipText(Messages
					.getString("ServicesPanel.Button.Stop.ToolTip")); //$NON-NLS-1$
			m_btnStopServices.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doStopServices();
				}
			});
		}

		return m_btnStopServices;
	}

	/**
	 * This method initializes m_btnAdvancedServices
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getM_btnAdvancedServices() {

		if (m_btnAdvancedServices == null) {

			m_btnAdvancedServices = new JButton();
			m_btnAdvancedServices
				.setText(Messages
					.getString("ServicesPanel.Button.Advanced.Text")); //$NON-NLS-1$
			m_btnAdvancedServices
				.setToolTipText(Messages
					.getString("ServicesPanel.Button.Advanced.ToolTip")); //$NON-NLS-1$
			m_btnAdvancedServices.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doButtonAdvanced(e);
				}
			});
		}

		return m_btnAdvancedServices;
	}

	void doButtonAdvanced(ActionEvent e) {
		// The owner is null when the panel is not inside a Frame.
		Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
			ServicesPanel.this);
		ServicesDialog dialog = new ServicesDialog(owner);
		dialog.setLocationRelativeTo(ServicesPanel.this);
		dialog.setVisible(true);
	}

	/**
	 * This method initializes m_panel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {

		if (m_panel1 == null) {

			m_panel1 = new JPanel();
		}

		return m_panel1;
	}

	/**
	 * Initializes the workgroup field.
	 * 
	 * @return A text field where the default workgroup is shown.
	 */
	private JTextField getJTextField2() {

		if (m_tfWorkgroup == null) {

			m_tfWorkgroup = new JTextField();
			m_tfWorkgroup.setEditable(false);
		}

		return m_tfWorkgroup;
	}

	/**
	 * Initialize the button used to edit the workgroup name field.
	 * 
	 * @return The workgroup name edit button.
	 */
	private JButton getM_btnEdit() {

		if (m_btnEdit == null) {

			m_btnEdit = new JButton();
			m_btnEdit.setText(Messages.getString("ServicesPanel.Edit")); //$NON-NLS-1$
			m_btnEdit
				.setToolTipText(Messages
					.getString("ServicesPanel.Edit.Workgroup.Name")); //$NON-NLS-1$
			m_btnEdit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doButtonEdit();
				}
			});
		}

		return m_btnEdit;
	}

	void doButtonEdit() {
		String oldName = m_tfWorkgroup.getText();
		String newName = (String) JOptionPane.showInputDialog(
			ServicesPanel.this,
			Messages
				.getString("ServicesPanel.Enter.Workgroup.Name"), //$NON-NLS-1$
			Messages.getString("ServicesPanel.Services.Workgroup"), //$NON-NLS-1$
			JOptionPane.PLAIN_MESSAGE,
			null,
			null,
			oldName);

		// A cancelled dialog leaves the field unchanged. An invalid name shows an error and also
		// keeps the old value. A valid name changes only the field; nothing is stored until
		// commit().
		if (null == newName) {

			// The dialog was cancelled.

		} else if (!RemotingSetup.validateGroupName(newName)) {

			JOptionPane
				.showMessageDialog(
					ServicesPanel.this,
					Messages
						.getString("ServicesPanel.Invalid.Workgroup.Name"), //$NON-NLS-1$
					Messages
						.getString("ServicesPanel.Services.Workgroup"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		} else {
			m_tfWorkgroup.setText(newName);
		}
	}

	@Override
	public boolean isChanged() {

		// This stays false until load() has read the setting. If reading the setting failed,
		// m_strWorkgroup remains null and commit() stores nothing.
		return (null != m_strWorkgroup) && !m_strWorkgroup
			.equals(m_tfWorkgroup.getText());
	}

	@Override
	public void load() {

		String ls = System.getProperty("line.separator"); //$NON-NLS-1$

		try {
			ActivatableControlFacade aFacade = new ActivatableControlFacade();
			ActivatableControlFacade.SegregatedActivatables segregatedActivatables = aFacade
				.getSystemActivatablesSegregated();

			// The user is asked only when some registered services are not present. After a
			// confirmed cleanup, the flag makes the status task reread the list on its next tick.
			if (segregatedActivatables.getNonExtant().size() > 0) {
				StringBuilder message = new StringBuilder();
				message.append(Messages
					.getString("ServicesPanel.Services.Not.Present")); //$NON-NLS-1$

				for (String name : aFacade
					.getActivatableNames(segregatedActivatables.getNonExtant())) {
					message.append(ls);
					message.append("    - "); //$NON-NLS-1$
					message.append(name);
				}

				message.append(ls).append(
					Messages.getString("ServicesPanel.Cleanup.Motive")); //$NON-NLS-1$

				int choice = AlertFactory.showConfirmDialog(this, message
					.toString(),
					Messages.getString("ServicesPanel.Cleanup.Title"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (choice == JOptionPane.YES_OPTION) {
					aFacade.cleanUpActivatables(segregatedActivatables
						.getNonExtant());

					m_cleanupActivatablesPending = true;
				}
			}
		} catch (ActivationException ae) {
			// A failure here is only logged, so loading continues with the workgroup setting
			// below.
			s_logger.log(Level.WARNING,
				"could not check for nonexistent services", //$NON-NLS-1$
				ae);
		}

		try {
			String[] currentGroups = GroupsSetting
				.getDefaultDaemonGroupsForMachine();

			// Only the first default group is shown. An empty array shows as an empty name, which
			// then counts as the loaded value for isChanged().
			if (currentGroups.length > 0) {
				m_strWorkgroup = currentGroups[0];
			} else {
				m_strWorkgroup = ""; //$NON-NLS-1$
			}

			// If reading the setting throws, neither m_strWorkgroup nor the field is updated.
			m_tfWorkgroup.setText(m_strWorkgroup);
		} catch (PreferencesException e) {
			s_logger.log(Level.WARNING,
				"Could not read current daemon groups setting.", e);
		}
	}

	@Override
	public CommitResult commit() throws CommitException {

		// A null result means nothing was changed and nothing was written.
		if (!this.isChanged()) {
			return null;
		}

		// The loaded value is updated only after the write succeeds, so a failed write leaves
		// isChanged() true.
		String strWorkgroup = m_tfWorkgroup.getText();

		try {
			// A single-element array is written, so any groups after the first one read by load()
			// are replaced.
			GroupsSetting.setDefaultDaemonGroupsForMachine(new String[]{
				strWorkgroup
			});
		} catch (PreferencesException e) {
			throw failCommit(
				"Unexpected failure to store default workgroup.", Messages //$NON-NLS-1$
					.getString("ServicesPanel.Unexpected.Store.Failure"), e); //$NON-NLS-1$
		}

		m_strWorkgroup = strWorkgroup;

		return new CommitResult(CommitResult.FLAG_RESTART_SERVICES);
	}

	private CommitException failCommit(String logMessage,
		String displayMessage, Exception e) {

		// The user sees the message before the caller throws the returned exception. The log entry
		// is at FINE level only.
		JOptionPane.showMessageDialog(this, displayMessage);

		s_logger.log(Level.FINE, logMessage, e);

		return new CommitException(logMessage, e);
	}
}
