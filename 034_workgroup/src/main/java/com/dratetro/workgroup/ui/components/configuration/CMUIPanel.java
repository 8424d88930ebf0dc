package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationService;
import com.dratetro.workgroup.configuration.IConfigurationServiceUI;
import com.dratetro.workgroup.configuration.IUnrestrictedSecurityConfigurationFactory;
import com.dratetro.workgroup.framework.systemconfig.common.AuthenticationMethodEnum;
import com.dratetro.workgroup.framework.systemconfig.consumer.AvidSystemConfigurationServiceConsumer;
import com.dratetro.workgroup.framework.ui.AlertFactory;
import com.dratetro.workgroup.framework.ui.login.SelectWorkgroupDialog;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupCapability;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup.SetupException;
import com.dratetro.workgroup.ui.components.BusyWaitFeedback;
import com.dratetro.workgroup.ui.components.WorkgroupDiscoveryTreePanel;
import com.dratetro.workgroup.ui.components.configuration.resources.ConfigurationResources;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;
import com.dratetro.workgroup.ui.components.login.AdminPasswordDialog;
import com.dratetro.workgroup.ui.components.login.AdminUsernamePasswordDialog;
import com.dratetro.workgroup.ui.components.resources.UIComponentsResources;
import com.dratetro.workgroup.uls.ULSServiceConsumer;
import com.dratetro.workgroup.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.security.Policy;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.io.MarshalledInstance;

/**
 * CMUIPanel provides a UI to configure services on your workgroup which is even
 * embeddable in other applications, not just an application.<br>
 * <br>
 * The following actions can be hooked in via Component getters:
 * <ul>
 * - Apply, Apply to many and Reset<br>
 * </ul>
 * 
 * The panel can run in two different security modes. By default it runs with
 * the security policy that was active when the class was loaded. A service
 * whose configuration factory needs unrestricted security can be granted all
 * permissions; the end user is asked by a popup whether to run that service
 * with security controls off. The original policy is restored on each host
 * selection.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("Se")
public class CMUIPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Logger of CM Administrator Console panel messages. */
	private static final Logger s_logger = Logger.getLogger(CMUIPanel.class.getPackage().getName());

	/** Security policy granting all permissions. */
	private static final Policy s_allPermissionSecurityPolicy = new AllPermissionSecurityPolicy();

	/**
	 * Security policy active when this class was loaded.
	 */
	private static final Policy s_originalSecurityPolicy = Policy.getPolicy();

	private static final String MSG_SYSCONFIG_NOT_REACHABLE = "The System Configuration Service was not reachable to check the Administrator credentials.\n"
			+ "Please have a System Administrator check the workgroup configuration and ensure that the System Configuration Service is running.";

	private static final String MSG_USER_CANCELLED_PASSWORD_DIALOG = "User cancelled out of Admin Password dialog.  Application is shutting down.";

	private static final String MSG_SERVICE_NEEDS_SECURITY_PRIVILEGE = "The service that you have selected needs additional security privileges beyond those granted by default.\n"
			+ "Would you like to allow this service to run with Unrestricted Security?";

	@Deprecated
	public static final boolean s_showApplyToMany = true;

	/**
	 * Admin password confirmation required or not
	 */
	private static boolean s_adminPasswordRequired = true;

	/**
	 * Admin password already authenticated or not
	 */
	private boolean m_adminPasswordValid = false;

	private final EventListenerList m_actionsEnabledEventListeners = new EventListenerList();

	private IConfigurationService m_currentConfigurationService = null;

	/**
	 * Contains the tree structure to offer a tree of all workgroup services.
	 */
	private WorkgroupDiscoveryTreePanel m_discoveryTreePanel;

	/**
	 * A tabbed pane with tabs which are specific for specific CM services.
	 */
	private ConfigTabbedPane m_mainTabbedPane;

	/**
	 * Panel holding the action buttons and the result label.
	 */
	private JPanel m_buttonPanel;

	/**
	 * Represents the Apply action for the CMUIPanel.
	 */
	private JButton m_apply;

	/**
	 * Represents the Apply to many action for the CMUIPanel.
	 */
	private JButton m_applyToMany;

	/**
	 * Represents the Reset action for the CMUIPanel.
	 */
	private JButton m_reset;

	/**
	 * Presents the results/status of a CMUIPanel action.
	 */
	private JLabel m_applyResult;

	private final ICMUIPanelLayout m_layout;

	private IApplyQuestion m_applyQuestion;

	// TODO: Move these two into WorkgroupDiscoveryTree?
	private AvidSystemConfigurationServiceConsumer m_sysConfigConsumer;

	private ULSServiceConsumer m_ulsServiceConsumer;

	private boolean m_runningUnrestrictedSecurity = false;

	/**
	 * Creates a new Panel.
	 * 
	 * @throws ConfigurationException
	 * @throws SetupException
	 */
	public CMUIPanel() throws SetupException, ConfigurationException {
		this(null, null, null, null);
	}

	/**
	 * Creates a new panel.
	 * 
	 * @param productInfo
	 *            Product information to register with the
	 *            WorkgroupProcessSetup instance; a default one is created if
	 *            <code>null</code>. Only used if the setup is not installed
	 *            yet.
	 * 
	 * @param productType
	 *            Product type of your product; optional. Only used if the
	 *            setup is not installed yet.
	 * 
	 * @param capability
	 *            Capability information in general; defaults to
	 *            {@link WorkgroupCapability#NONE}. Only used if the setup is
	 *            not installed yet.
	 * 
	 * @param workgroup
	 *            The name of the workgroup which the CMUIPanel has to configure
	 *            or discover for configurations. If <code>null</code>, the
	 *            user is asked to select one.
	 * 
	 * @throws SetupException
	 *             If no workgroup was selected.
	 * @throws ConfigurationException
	 */
	public CMUIPanel(final ProductInfo productInfo, final SimpleProductType productType, final WorkgroupCapability capability,
			final String workgroup) throws SetupException, ConfigurationException {
		this(productInfo, productType, capability, workgroup, new CMUIPanelSplitPaneLayout());
	}

	public CMUIPanel(final ProductInfo productInfo, final SimpleProductType productType, final WorkgroupCapability capability,
			final String workgroup, final ICMUIPanelLayout layout) throws SetupException, ConfigurationException {
		m_layout = layout;
		// CM services needs also a sane WorkgroupProcessSetup to get some
		// details
		initFramework(productInfo, productType, capability, workgroup);
		// Init UI components
		initComponents();
		// Start a host discovery
		initDiscoveryTreePanel();
		s_logger.info("Registering with System Configuration Svc...");
		try {
			registerWithSystemConfigurationService();
		} catch (ConfigurationException e) {
			s_logger.log(Level.SEVERE, "Could not register SystemConfigurationService consumer.  Details: " + e, e);
		} catch (IOException e) {
			s_logger.log(Level.SEVERE, "Could not register SystemConfigurationService consumer.  Details: " + e, e);
		}
		s_logger.info("Registering with ULS Svc...");
		try {
			registerWithULSService();
		} catch (ConfigurationException e) {
			s_logger.log(Level.SEVERE, "Could not register ULSService consumer.  Details: " + e, e);
		} catch (IOException e) {
			s_logger.log(Level.SEVERE, "Could not register ULSService consumer.  Details: " + e, e);
		}
	}

	/**
	 * Installs the WorkgroupProcessSetup with the given properties, unless it
	 * is already installed.
	 * 
	 * @param productInfo
	 * @param productType
	 * @param workgroup
	 * @throws SetupException
	 *             If no workgroup was selected.
	 * @throws ConfigurationException
	 */
	private void initFramework(final ProductInfo productInfo, final SimpleProductType productType, final WorkgroupCapability capability,
			final String workgroup) throws SetupException, ConfigurationException {
		WorkgroupCapability workingCapability;
		String workingWorkgroupName;
		Object workingProductInfo;
		RemotingSetup networkSetup;
		// get setup instance to put information in ...
		WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
		// ... if not already done
		if (!setup.isInstalled()) {
			// Working variable to not override the given parameters
			workingWorkgroupName = workgroup;
			workingProductInfo = (productInfo == null) ? new AvidProductInfoFactory().create("Configuration Utility Panel", this.getClass()) : productInfo;
			workingCapability = (capability == null) ? WorkgroupCapability.NONE : capability;
			if (workingWorkgroupName == null) {
				// Ask the user for workgroup
				final SelectWorkgroupDialog workgroupDialog = SelectWorkgroupDialog.showDialog();
				if (!workgroupDialog.getWorkgroupSelected()) {
					// Abort installation by throwing SetupException ...
					throw new SetupException("No workgroup was selected.");
				}
				workingWorkgroupName = workgroupDialog.getWorkgroup();
				if (workgroupDialog.isLocalWorkgroup()) {
					// No admin password needed for a local workgroup
					s_adminPasswordRequired = false;
				}
			}

			setup.setCapabilities(workingCapability);
			setup.addProductEntry((Entry) workingProductInfo);
			if (productType != null) {
				setup.addProductEntry(productType);
			}

			networkSetup = setup.getRemotingSetup();
			networkSetup.setGroup(workingWorkgroupName);
			if (workingWorkgroupName.startsWith("Local Machine ")) {
				networkSetup.addLookupServiceHost(workingWorkgroupName.replace("Local Machine ", ""));
			}
			setup.install();
		}
	}

	/**
	 * Parent component for the dialogs of this panel.
	 * 
	 * @return
	 */
	private Component getDialogParent() {
		return this;
	}

	/**
	 * Initializes the discovery tree panel of this panel.
	 * 
	 */
	private void initDiscoveryTreePanel() {
		m_discoveryTreePanel.setServiceTypes(new Class[] { IConfigurationServiceUI.class });
		m_discoveryTreePanel.beginDiscovery();
		m_discoveryTreePanel.addTreeSelectionListener(new HostSelectionListener());
	}

	/**
	 * Initializes this panel.
	 */
	private void initComponents() {
		// Init the important Swing components
		// Init WorkgroupDiscoveryTreePanel
		m_discoveryTreePanel = new WorkgroupDiscoveryTreePanel();
		m_discoveryTreePanel.setTreeCellRenderer(new ConfigurationServiceTreeCellRenderer());
		// Init A main panel containing the tabs
		m_mainTabbedPane = new ConfigTabbedPane();
		// Init Buttons / Actions
		m_apply = new JButton();
		m_apply.setName("CMUIPanel.Apply");
		m_apply.setText(localize("CMUIPanel.Apply"));
		m_applyToMany = new JButton();
		m_applyToMany.setName("CMUIPanel.ApplyToMany");
		m_applyToMany.setText(localize("CMUIPanel.ApplyToMany"));
		m_reset = new JButton();
		m_reset.setName("CMUIPanel.Reset");
		m_reset.setText(localize("CMUIPanel.Reset"));
		m_applyResult = new JLabel();
		m_applyResult.setName("CMUIPanel.ApplyResult");
		m_applyResult.setText("");
		// Layout the components on the panel
		m_buttonPanel = new JPanel();
		m_buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		// TODO: Sort these based on importance and frequency used
		// problem: if there are many buttons the right ones cannot be reached
		// problem: the buttons will flutter for a short time when they appear/disappear because
		// the button panel has a flow layout
		m_buttonPanel.add(m_apply);
		if (s_showApplyToMany) {
			m_buttonPanel.add(m_applyToMany);
		}
		m_buttonPanel.add(m_reset);

		m_buttonPanel.add(m_applyResult);

		final JPanel configurationPanel = new JPanel();
		configurationPanel.setLayout(new BorderLayout());
		configurationPanel.add(m_buttonPanel, BorderLayout.NORTH);
		configurationPanel.add(m_mainTabbedPane, BorderLayout.CENTER);

		m_layout.addPanes(this, m_discoveryTreePanel, configurationPanel);

		// At default actions not enabled till a CM Service has been selected
		fireActionsEnabled(false);
	}

	private void restoreDefaultSecurity() {
		Policy.setPolicy(s_originalSecurityPolicy);
		m_runningUnrestrictedSecurity = false;
	}

	private void enableUnrestrictedSecurity() {
		Policy.setPolicy(s_allPermissionSecurityPolicy);
		m_runningUnrestrictedSecurity = true;
	}

	/**
	 * @return <code>true</code> if in an Unrestricted Security session.,
	 *         otherwise <code>false</code>.
	 */
	private boolean isRunningWithUnrestrictedSecurity() {
		return m_runningUnrestrictedSecurity;
	}

	/**
	 * re-load the UI from the currently selected service
	 */
	public void reloadConfigurationUI() {
		m_currentRemoteActionToken = null;
		getBusyWait().endWaitFeedback();
		m_mainTabbedPane.resetDirty();
		fireActionsEnabled(m_mainTabbedPane.getDirtyAggregate());
		int tabIndex = m_mainTabbedPane.getSelectedIndex();
		replaceConfigurationUI(false);
		if (tabIndex < m_mainTabbedPane.getTabCount()) {
			m_mainTabbedPane.setSelectedIndex(tabIndex);
		}
	}

	// Token of the remote action in progress; cleared to cancel that action
	private Object m_currentRemoteActionToken = null;
	private BusyWaitFeedback m_busywait = null;

	private BusyWaitFeedback getBusyWait() {
		if (m_busywait == null) {
			Frame parentFrame = JOptionPane.getFrameForComponent(this);
			if (parentFrame == null) {
				throw new IllegalStateException("this panel must be in a frame");
			}
			m_busywait = new BusyWaitFeedback(parentFrame);
		}
		return m_busywait;
	}

	/**
	 * Provide a tabbed pane of all Configuration UIs element onto this host.
	 */
	// We must know the current configService before we call this function
	private void replaceConfigurationUI(final boolean isHostSelectionEvent) {
		// Sanity: Check if the components are initialized
		if (m_mainTabbedPane == null) {
			return;
		}
		// Sanity: Check if your basic data is set all right
		if (m_currentConfigurationService == null) {
			return;
		}
		final Resources resources = ConfigurationResources.getInstance();
		try {
			m_mainTabbedPane.removeAll();
			fireActionsEnabled(false);
			if (isHostSelectionEvent) {
				// Revert back to the original security permissions on each
				// host selection event.
				restoreDefaultSecurity();
			}
			// Give a feedback while we retrieve the UI configuration panels
			final Object token = m_currentRemoteActionToken = new Object();
			getBusyWait().beginWaitFeedback();
			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						/*
						 * Then actually do the remote Work.
						 */
						final List<Object> adminUIFactories = m_currentConfigurationService.getAdminUIFactories();
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// Check to see if this event has been cancelled - if so bail out now
								if (token != m_currentRemoteActionToken) {
									return;
								}
								m_currentRemoteActionToken = null;
								getBusyWait().endWaitFeedback();
								// Now do the Swing Work, adding config panels ...
								try {
									addAdminUIs(adminUIFactories);
								} catch (Throwable exception) {
									s_logger.log(Level.WARNING, "Error while trying to update the Configuration user interface.", exception);
									AlertFactory.showMessageDialog(getDialogParent(), resources.getString("ErrorDownloadPanelUnexpected"), exception,
											resources.getString("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
								}
							}
						});

					} catch (final Throwable exception) {
						s_logger.log(Level.WARNING, "Unable to Add Admin UI ", exception);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// Check to see if this event has been cancelled -
								// if so bail out now
								if (token != m_currentRemoteActionToken) {
									return;
								}
								m_currentRemoteActionToken = null;
								getBusyWait().endWaitFeedback();
								if (exception instanceof RemoteException) {
									AlertFactory.showMessageDialog(getDialogParent(), resources.getString("ErrorDownloadPanelRemote"), exception,
											resources.getString("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
								} else {
									AlertFactory.showMessageDialog(getDialogParent(), resources.getString("ErrorDownloadPanelUnexpected"), exception,
											resources.getString("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
								}
							}
						});
					}
				}
			});
			t.setName("Download config panel factories");
			t.setDaemon(true);
			t.start();
		} catch (Throwable exception) {
			s_logger.log(Level.WARNING, "Error while trying to update the Configuration user interface.", exception);
			AlertFactory.showMessageDialog(getDialogParent(), resources.getString("ErrorDownloadPanelUnexpected"), exception,
					resources.getString("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void applyQuestion(final IConfigurationService configurationService) {
		if ((m_applyQuestion != null) && (configurationService != null) && m_apply.isEnabled()) {
			if (applyQuestionDlg()) {
				m_applyQuestion.apply(configurationService);
			}
		}
	}

	private boolean applyQuestionDlg() {
		final Object[] options = { localize("CMUIPanel.Ok"), localize("CMUIPanel.Cancel") };
		final int answer = JOptionPane.showOptionDialog(this.getDialogParent(), localize("CMUIPanel.ApplyQuestion"),
				localize("CMUIPanel.ApplyQuestionTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (answer == JOptionPane.OK_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	public void setApplyQuestion(final IApplyQuestion applyQuestion) {
		if (applyQuestion != null) {
			m_applyQuestion = applyQuestion;
		}
	}

	protected String localize(final String key) {
		return UIComponentsResources.getInstance().getString(key);
	}

	/**
	 * Add the Administration UI to the tabbedPane.
	 */
	private void addAdminUIs(final List<Object> adminUIs) {
		if (!checkAdminPassword()) {
			return;
		}
		if (null == m_currentConfigurationService) {
			return;
		}
		s_logger.log(Level.INFO, "addAdminUIs");
		Iterator<Object> iter = adminUIs.iterator();
		Exception storedException = null;
		try {
			while (iter.hasNext()) {
				IConfigurationFactory configFactory = unmarshallConfigurationFactory(m_currentConfigurationService.getClass().getClassLoader(),
						(MarshalledObject) (iter.next()));
				if (configFactory instanceof IUnrestrictedSecurityConfigurationFactory) {
					// Ask for unrestricted security if not previously granted
					if (!isRunningWithUnrestrictedSecurity()) {
						if (JOptionPane.showConfirmDialog(getDialogParent(), MSG_SERVICE_NEEDS_SECURITY_PRIVILEGE, "Allow Unrestricted Security?",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// Allow access with full authority
							enableUnrestrictedSecurity();
						}
					}
				}
				// Add the tab
				m_mainTabbedPane.addTab(configFactory);
			}
			fireActionsEnabled(m_mainTabbedPane.getDirtyAggregate());
		} catch (java.io.IOException ex) {
			s_logger.log(Level.WARNING, "Unable to Add Admin UI ", ex);
			storedException = ex;
		} catch (java.lang.ClassNotFoundException ex) {
			s_logger.log(Level.WARNING, "Unable to Add Admin UI ", ex);
			storedException = ex;
		} catch (RuntimeException ex) {
			s_logger.log(Level.WARNING, "Unable to Add Admin UI ", ex);
			storedException = ex;
		}
		final Resources resources = ConfigurationResources.getInstance();
		if (storedException != null) {
			AlertFactory.showMessageDialog(getDialogParent(), resources.getString("ErrorDownloadPanelUnexpected"), storedException,
					resources.getString("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Since the remote interface provides us with Marshalled Objects, we have
	 * to deserialize the object properly. We use the ClassLoader of the service
	 * for deserialization.
	 * 
	 * @param configFactoryClassLoader
	 *            The ClassLoader of the configuration service.
	 * @return
	 */
	private final IConfigurationFactory unmarshallConfigurationFactory(ClassLoader configFactoryClassLoader, final MarshalledObject marshalledFactory)
			throws java.io.IOException, java.lang.ClassNotFoundException {

		if (configFactoryClassLoader == null) {
			throw new NullPointerException();
		}
		Thread currentThread = Thread.currentThread();
		ClassLoader savedLoader = currentThread.getContextClassLoader();
		try {
			currentThread.setContextClassLoader(configFactoryClassLoader);
			return (IConfigurationFactory) (new MarshalledInstance(marshalledFactory)).get(false);
		} finally {
			currentThread.setContextClassLoader(savedLoader);
		}
	}

	/**
	 * Register for the System Configuration Service.
	 * 
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	private void registerWithSystemConfigurationService() throws ConfigurationException, IOException {
		s_logger.info("Registering with System Configuration Svc...");
		if (m_sysConfigConsumer == null) {
			AvidSystemConfigurationServiceConsumer consumer = new AvidSystemConfigurationServiceConsumer();
			consumer.register();
			m_sysConfigConsumer = consumer;
		}
	}

	/**
	 * Register for the ULS Service.
	 * 
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	private void registerWithULSService() throws ConfigurationException, IOException {
		s_logger.info("Registering with ULS Svc...");
		if (m_ulsServiceConsumer == null) {
			ULSServiceConsumer consumer = new ULSServiceConsumer();
			consumer.register();
			m_ulsServiceConsumer = consumer;
		}
	}

	/**
	 * Asks for and validates the administrator credentials if required.
	 * 
	 * @return <code>true</code> if no check is required or the credentials
	 *         were validated, otherwise <code>false</code>.
	 */
	private boolean checkAdminPassword() {
		if (isAdminPasswordRequired() && !m_adminPasswordValid) {
			s_logger.info("Registering with System Configuration Svc...");
			try {
				registerWithSystemConfigurationService();
			} catch (ConfigurationException ce) {
				s_logger.log(Level.SEVERE, "Could not register SystemConfigurationService consumer.  Details: " + ce, ce);
				JOptionPane.showMessageDialog(null, MSG_SYSCONFIG_NOT_REACHABLE, "Password Cannot Be Confirmed", JOptionPane.ERROR_MESSAGE);
				return false;
			} catch (IOException ioe) {
				s_logger.log(Level.SEVERE, "Could not register SystemConfigurationService consumer.  Details: " + ioe, ioe);
				JOptionPane.showMessageDialog(null, MSG_SYSCONFIG_NOT_REACHABLE, "Password Cannot Be Confirmed", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// If it is internal then check against the System Configuration Service
			if (m_sysConfigConsumer.getAuthenticationMethod() == AuthenticationMethodEnum.INTERNAL) {
				if (m_sysConfigConsumer.isSystemConfigurationServiceAvailable()) {
					// It is in the workgroup and it's checked against
					// the SystemConfigurationService
					s_logger.info("Using System Configuration Svc in the workgroup for authentication...");
					while (true) {
						s_logger.info("Prompting for Admin Password...");
						AdminPasswordDialog adminPasswordDialog = AdminPasswordDialog.showDialog();
						if (adminPasswordDialog.getAttemptLogin()) {
							// Validate against the service
							s_logger.info("Validating user entered Admin Password...");
							if (m_sysConfigConsumer.checkAdministratorPassword(adminPasswordDialog.getPassword())) {
								s_logger.info("Admin Password validated successfully.");
								m_adminPasswordValid = true;
								return true;
							} else {
								s_logger.warning("Could not confirm Administrator password with SystemConfigurationService consumer.");
								JOptionPane.showMessageDialog(null, "The Administrator password you have entered is incorrect or could not be validated with "
										+ "the System Configuration Service.", "Incorrect Password", JOptionPane.ERROR_MESSAGE);

							}
						} else {
							s_logger.warning(MSG_USER_CANCELLED_PASSWORD_DIALOG);
							return false;
						}
					}
				} else {
					s_logger.severe("Could not find a System Configuration Service in the workgroup.  Can't validate Administrator credentials.");
					AlertFactory.showMessageDialog(null, MSG_SYSCONFIG_NOT_REACHABLE, "Username and Password Cannot Be Confirmed",
							JOptionPane.ERROR_MESSAGE, null);
					return false;
				}
			} else {
				// Authentication is configured for ULS
				try {
					registerWithULSService();
				} catch (ConfigurationException ce) {
					s_logger.log(Level.SEVERE, "Could not register ULSService consumer.  Details: " + ce, ce);
					return false;
				} catch (IOException ioe) {
					s_logger.log(Level.SEVERE, "Could not register ULSService consumer.  Details: " + ioe, ioe);
					return false;
				}
				if (m_ulsServiceConsumer.isULSServiceAvailable()) {
					// It is in the workgroup and is checked against the ULSService
					s_logger.info("Using ULS Svc in the workgroup for authentication...");
					while (true) {
						s_logger.info("Prompting for Admin Username and Password...");
						s_logger.info("Attempting to check Administrator password");
						String adminUserName = null;
						String adminPassword = null;

						// Query the System Configuration Service to see if the username is configured.
						// - if not, prompt for both
						// - otherwise, just prompt for the password
						try {
							adminUserName = m_sysConfigConsumer.getSystemConfiguration("administratorsettings")
									.getProperty("administratorsettings", "AdministratorUsername").stringValue();
						} catch (Exception e) {
							adminUserName = null;
						}

						if (adminUserName == null) {
							AdminUsernamePasswordDialog adminUsernamePasswordDialog = AdminUsernamePasswordDialog.showDialog();

							if (adminUsernamePasswordDialog.getAttemptLogin()) {
								adminUserName = adminUsernamePasswordDialog.getUsername();
								adminPassword = adminUsernamePasswordDialog.getPassword();
							} else {
								s_logger.warning(MSG_USER_CANCELLED_PASSWORD_DIALOG);
								return false;
							}
						} else {
							AdminPasswordDialog adminPasswordDialog = AdminPasswordDialog.showDialog();

							if (adminPasswordDialog.getAttemptLogin()) {
								adminPassword = adminPasswordDialog.getPassword();
							} else {
								s_logger.warning(MSG_USER_CANCELLED_PASSWORD_DIALOG);
								return false;
							}
						}

						// Validate against the service
						s_logger.info("Validating user entered Admin Username and Password...");
						if (m_ulsServiceConsumer.authenticateAdministrator(adminUserName, adminPassword)) {
							s_logger.info("Admin Password validated successfully.");
							m_adminPasswordValid = true;
							return true;
						} else {
							s_logger.warning("Could not confirm Administrator password with ULSService consumer.");
							AlertFactory.showMessageDialog(null, "The Administrator username or password you have entered is incorrect or could not be validated with "
									+ "the System Configuration Service.", "Incorrect Password", JOptionPane.ERROR_MESSAGE, null);
						}
					}
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}

	public ConfigTabbedPane getMainTabbedPane() {
		return m_mainTabbedPane;
	}

	/**
	 * Provide access to this panels discovery tree panel.
	 */
	public WorkgroupDiscoveryTreePanel getWorkgroupDiscoveryTreePanel() {
		return m_discoveryTreePanel;
	}

	public void addActionsEnabledListener(final ActionsEnabledListener listener) {
		synchronized (m_actionsEnabledEventListeners) {
			m_actionsEnabledEventListeners.add(ActionsEnabledListener.class, listener);
		}
	}

	public void removeActionsEnabledListener(final ActionsEnabledListener listener) {
		synchronized (m_actionsEnabledEventListeners) {
			m_actionsEnabledEventListeners.remove(ActionsEnabledListener.class, listener);
		}
	}

	public JButton getApplyButton() {
		return m_apply;
	}

	public JButton getApplyToManyButton() {
		return m_applyToMany;
	}

	public JButton getResetButton() {
		return m_reset;
	}

	public JLabel getResultLabel() {
		return m_applyResult;
	}

	private void fireActionsEnabled(final boolean value) {
		// Guaranteed to return a non-null array
		final Object[] listeners;
		synchronized (m_actionsEnabledEventListeners) {
			listeners = m_actionsEnabledEventListeners.getListeners(ActionsEnabledListener.class);
		}
		// Notify the listeners first to last, outside the lock
		for (int i = 0; i < listeners.length; i++) {
			((ActionsEnabledListener) listeners[i]).actionsEnabled(value);
		}
	}

	public synchronized static boolean isAdminPasswordRequired() {
		return s_adminPasswordRequired;
	}

	public synchronized static void setAdminPasswordRequired(boolean adminPasswordRequired) {
		CMUIPanel.s_adminPasswordRequired = adminPasswordRequired;
	}

	/**
	 * HostSelectionListener takes care of host selections and changes the
	 * content of the configuration UIs.
	 */
	private final class HostSelectionListener implements TreeSelectionListener {
		public HostSelectionListener() {
			super();
		}

		@Override
		public void valueChanged(final TreeSelectionEvent e) {
			// Cancel any remote action still in progress
			m_currentRemoteActionToken = null;
			getBusyWait().endWaitFeedback();

			// Get the selection paths
			TreePath[] selectionPaths = e.getPaths();
			boolean found = false;
			for (int i = 0; i < selectionPaths.length; i++) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectionPaths[i].getLastPathComponent();
				if (e.isAddedPath(i) && (selectedNode.isLeaf())) {
					Object userObject = selectedNode.getUserObject();
					if (userObject instanceof WorkgroupNode) {
						found = true;
						ServiceItem serviceItem = ((WorkgroupNode) userObject).getServiceItem();
						if (serviceItem != null) {
							// A service has been selected, ask for the apply and load the UI
							applyQuestion(m_currentConfigurationService);
							m_currentConfigurationService = (IConfigurationService) serviceItem.service;
							replaceConfigurationUI(true);
						}
					}
				}
			}
			if (!found) {
				// Clear the UI if the user selects anything other than a valid service
				m_mainTabbedPane.removeAll();
				fireActionsEnabled(false);
			}
		}
	}
}
