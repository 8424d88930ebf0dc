/*
 * Shows a modal Swing dialog that lists the system activatables in a table and lets the user
 * start, stop, restart, enable or disable the selected ones. The constructor builds the layout
 * through lazy getters, loads the table from ActivatableControlFacade and sends every selection
 * change to updateButtonsForSelection. That method decides which buttons are enabled and what
 * Start and Enable say. It also sets the two mode flags that the button handlers read later, so
 * each click acts on the mode computed for the current selection. A daemon timer redraws the table
 * rows and recomputes the buttons every two seconds on the event dispatch thread until dispose
 * cancels it.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.activation.ActivatableControlFacade;
import com.dratetro.workgroup.activation.ActivatableStartType;
import com.dratetro.workgroup.activation.ActivatableStatusType;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.IActivatableStatus;
import com.dratetro.workgroup.activation.action.SetStartTypeAction;
import com.dratetro.workgroup.framework.ui.AlertFactory;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ServicesDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger s_logger = Logger
			.getLogger(ServicesDialog.class.getPackage().getName());

	// Main components
	private JPanel m_mainContentPane = null;
	/**
	 * Created during initialize by getScrollPaneServices; initializeServicesTable later puts the
	 * table into it, so initialize must run first.
	 */
	private JScrollPane m_scrollPaneServices = null;
	private JButton m_btnExit = null;
	private JPanel m_exitPanelHolder = null;
	private JPanel m_exitButtonPanel = null;
	
	// Popup menu and components
	private JPopupMenu m_popupTableServices = null;
	private JMenuItem m_menuItemServiceStart = null;
	private JMenuItem m_menuItemServiceStop = null;
	
	private JPanel m_topPanel = null;
	
	// Buttons panel
	private JPanel m_buttonPanel = null;
	private JButton m_btnStart = null;
	private JButton m_btnStop = null;
	private JButton m_btnEnable = null;
	private JButton m_btnRefresh = null;
	private ServicesTable m_tableServices = null;
	/**
	 * Runs on a daemon thread, so it does not keep the JVM alive; transient keeps it out of
	 * serialization.
	 */
	private transient Timer m_timer = null;
	
	// Periodic refresh of the services table, run on the event dispatch thread.
	private transient TimerTask m_timedRefresh = new TimerTask() {
		@Override
		public void run() {
			// The timer thread is not the event dispatch thread, so the Swing work is posted with
			// invokeLater; passing false keeps failed status reads from opening an error dialog
			// every two seconds.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refreshServices(false);
				}
			});
		}
	};
	
	/**
	 * Written by updateButtonsForSelection: true when at least one selected activatable is enabled
	 * and starting or active, in which case a Start click restarts.
	 */
	private boolean m_startButtonRestarts = false;
	/**
	 * Written by updateButtonsForSelection: true when any selected activatable is enabled, in
	 * which case the Enable button disables.
	 */
	private boolean m_enableButtonDisables = false;
	
	/**
	 * Order matters: initialize creates the scroll pane and buttons, initializeServicesTable needs
	 * the scroll pane, and updateButtonsForSelection needs the buttons. With nothing selected yet,
	 * only Refresh ends up enabled.
	 */
	public ServicesDialog(Frame parentFrame) {
		super(parentFrame);
		initialize();
		initializeServicesTable();
		updateButtonsForSelection(true);
		
		m_timer = new Timer(true);
		// First run after 2000 ms, then every 2000 ms counted from the end of the previous run.
		m_timer.schedule(m_timedRefresh, 2000, 2000);
	}
	
	@Override
	public void dispose() {
		// Stops the background refreshes so they don't keep posting work for a disposed dialog;
		// Exit reaches this method too.
		m_timedRefresh.cancel();
		if (m_timer != null) {
			m_timer.cancel();
		}
		super.dispose();
	}

	/**
	 * If the facade throws, m_tableServices stays null, the scroll pane stays empty, and the null
	 * checks in refreshServices and updateButtonsForSelection keep every button but Refresh
	 * disabled.
	 */
	private void initializeServicesTable() {
		try {
			ActivatableControlFacade facade = new ActivatableControlFacade();
			List activatables = facade.getSystemActivatables();
			ServicesTableModel model = new ServicesTableModel(activatables);
			m_tableServices = new ServicesTable(model);
			
			ListSelectionModel componentSelectionModel = 
					m_tableServices.getSelectionModel();
			// Called on every selection change, including intermediate ones while a drag selection
			// is in progress, and each call recomputes the buttons.
			componentSelectionModel.addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(
								final ListSelectionEvent listSelectionEvent) {
							doSelectionChanged(listSelectionEvent);
						}
					});

			m_scrollPaneServices.setViewportView(m_tableServices);
		} catch(ActivationException e) {
			s_logger.log(Level.FINE, "Unable to get activatables.", e);
			JOptionPane.showMessageDialog(this, Messages.getString("ServicesDialog.No.Activatables")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Does not reload the list of activatables; the rows stay as loaded at construction, and only
	 * their displayed cells are redrawn before the buttons are recomputed.
	 */
	private void refreshServices(boolean showErrors) {
		if (m_tableServices == null) {
			return;
		}
		ServicesTableModel tableModel = (ServicesTableModel)m_tableServices.getModel();
		// Covers every row, e.g. 5 rows gives the range 0 to 4.
		tableModel.fireTableRowsUpdated(0, tableModel.getRowCount()-1);
		updateButtonsForSelection(showErrors);
	}
	
	private void doSelectionChanged(ListSelectionEvent listSelectionEvent) {
		updateButtonsForSelection(true);
	}
	
	/**
	 * Tallies start types and statuses over the selected rows, then derives the button states.
	 * Example: one enabled ACTIVE row plus one enabled INACTIVE row gives running 1,
	 * enabledRunning 1, enabledStopped 1, enabled 2, disabled 0, so Stop is on, Start reads
	 * Restart, and Enable is on and reads Disable. A start type that is neither enabled nor
	 * disabled, or a status other than the three listed, adds to no count.
	 */
	private void updateButtonsForSelection(boolean showErrors) {
		// No table gives an empty selection, which leaves only Refresh enabled.
		int[] selectedRows = (m_tableServices == null) ? new int[0] : m_tableServices.getSelectedRows();
		boolean enableStart = false;
		boolean enableStop = false;
		boolean enableEnable = false;
		boolean enableRefresh = true;
		
		if( 0 != selectedRows.length) {
			try {
				int runningCount = 0;
				int enabledRunningCount = 0;
				int enabledStoppedCount = 0;
				int enabledCount = 0;
				int disabledCount = 0;
				ServicesTableModel model = 
						(ServicesTableModel)m_tableServices.getModel();;
				for (int i = 0; i < selectedRows.length; i++) {
					IActivatable activatable = model.getActivatableAtRow(selectedRows[i]);
					ActivatableStartType startType = activatable.getStartType();
					IActivatableStatus status = activatable.getStatus();
					if(startType.isEnabled()) {
						enabledCount++;
					} else if(startType.isDisabled()) {
						disabledCount++;
					}
					
					switch(status.getStatusType().getValue()) {
					case ActivatableStatusType.STARTING:
					case ActivatableStatusType.ACTIVE:
						runningCount++;
						if(startType.isEnabled()) {
							enabledRunningCount++;
						}
						break;
					case ActivatableStatusType.INACTIVE:
						if(startType.isEnabled()) {
							enabledStoppedCount++;
						}
						break;
					default:
						break;
					}
				}
				
				// Stop needs at least one selected row that is starting or active, whatever its
				// start type.
				enableStop = 0 < runningCount;
				// Any disabled row in the selection blocks Start.
				enableStart = (0 == disabledCount) && ( (0 < enabledStoppedCount) || (0 < enabledRunningCount) );
				// Exclusive or: a mix of enabled and disabled rows disables the button, e.g. 1
				// enabled and 1 disabled gives true ^ true = false.
				enableEnable = (0 < enabledCount) ^ (0 < disabledCount);
				m_startButtonRestarts = 0 < enabledRunningCount;
				String startButtonText = m_startButtonRestarts ? Messages.getString("ServicesDialog.Restart") : Messages.getString("ServicesDialog.Start"); //$NON-NLS-1$ //$NON-NLS-2$
				m_enableButtonDisables = 0 < enabledCount;
				String enableButtonText = m_enableButtonDisables ? Messages.getString("ServicesDialog.Disable") : Messages.getString("ServicesDialog.Enable"); //$NON-NLS-1$ //$NON-NLS-2$
				
				m_btnStart.setText(startButtonText);
				m_btnEnable.setText(enableButtonText);
			} catch(Exception e) {
				if(showErrors) {
					AlertFactory.showMessageDialog(this, 
							Messages.getString("ServicesDialog.Could.Not.Enable"), //$NON-NLS-1$
							e, 
							Messages.getString("ServicesDialog.Could.Not.Enable.2"), //$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		// Runs for an empty selection as well. The mode flags then keep their last values, but
		// Start and Enable are disabled.
		m_btnStart.setEnabled(enableStart);
		m_btnStop.setEnabled(enableStop);
		m_btnEnable.setEnabled(enableEnable);
		m_btnRefresh.setEnabled(enableRefresh);
	}
	
	/**
	 * ServicesStarter receives this dialog as the parent for its own UI; afterwards the table and
	 * buttons are refreshed with errors shown.
	 */
	private void doStartSelectedServices() {
		List selectedActivatables = m_tableServices.getSelectedActivatables();
		ServicesStarter servicesStarter = new ServicesStarter();
		servicesStarter.startServices(ServicesDialog.this, selectedActivatables);
		refreshServices(true);
	}
	
	private void doStopSelectedServices() {
		List selectedActivatables = m_tableServices.getSelectedActivatables();
		ServicesStarter servicesStarter = new ServicesStarter();
		servicesStarter.stopServices(ServicesDialog.this, selectedActivatables);
		refreshServices(true);
	}
	
	/**
	 * The stop runs over the selection only, while the start runs over the selection joined with
	 * the list the facade returns for it. The HashSet removes duplicates by equals and does not
	 * keep selection order.
	 */
	private void doRestartSelectedServices() {
		try {
			List selectedActivatables = m_tableServices.getSelectedActivatables();
			ActivatableControlFacade facade = new ActivatableControlFacade();
			List toStop = facade.getActivatablesToStop(selectedActivatables);
			
			Set startAndStopList = new HashSet();
			startAndStopList.addAll(selectedActivatables);
			startAndStopList.addAll(toStop);
			
			ServicesStarter servicesStarter = new ServicesStarter();
			servicesStarter.stopServices(ServicesDialog.this, selectedActivatables);
			servicesStarter.startServices(ServicesDialog.this, startAndStopList);
			refreshServices(true);
		} catch (ActivationException e) {
			AlertFactory.showMessageDialog(this, 
					Messages.getString("ServicesDialog.Could.Not.Restart"), //$NON-NLS-1$
					e,
					Messages.getString("ServicesDialog.Error"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}	
	}
	
	/**
	 * true maps to the controlled start type and false to disabled; the change runs through a
	 * ServicesProgressDialog, and the refresh follows once setVisible returns.
	 */
	private void doEnableSelectedServices(boolean enable) {
		List selectedActivatables = m_tableServices.getSelectedActivatables();
		ActivatableStartType startType = enable ? ActivatableStartType.controlled : ActivatableStartType.disabled;
		SetStartTypeAction action = new SetStartTypeAction(startType);
		ServicesProgressDialog.Options startOptions = new ServicesProgressDialog.Options(action, 
				selectedActivatables, Messages.getString("ServicesDialog.Setting.Type")); //$NON-NLS-1$
		ServicesProgressDialog startDialog = new ServicesProgressDialog(
				ServicesDialog.this, startOptions);
		startDialog.setLocationRelativeTo(ServicesDialog.this);
		startDialog.setVisible(true);
		refreshServices(true);
	}
	
	/**
	 * This method initializes this dialog
	 */
	private void initialize() {
		// Modal, so setVisible(true) on this dialog blocks the caller until dispose.
		this.setModal(true);
		this.setTitle(Messages.getString("ServicesDialog.Avid.Workgroups.Services")); //$NON-NLS-1$
		this.setSize(812, 303);
		this.setContentPane(getMainContentPane());
	}
	/**
	 * This method initializes m_mainContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainContentPane() {
		// Each getter builds its component once and returns the same instance on later calls.
		if (m_mainContentPane == null) {
			// Top component gets stretchable.
			GridBagConstraints gridBagConstraintsUpper = new GridBagConstraints();
			gridBagConstraintsUpper.gridx = 0;
			gridBagConstraintsUpper.gridy = 0;
			gridBagConstraintsUpper.ipadx = 0;
			gridBagConstraintsUpper.ipady = 0;
			gridBagConstraintsUpper.insets = new Insets(8, 8, 8, 8);
			gridBagConstraintsUpper.fill = GridBagConstraints.BOTH;
			// Weights of 1.0 give the top panel all extra space on resize; the lower row keeps
			// weight 0, so the Exit area stays at its preferred height.
			gridBagConstraintsUpper.weightx = 1.0;
			gridBagConstraintsUpper.weighty = 1.0;

			// Lower component for Exit button.
			GridBagConstraints gridBagConstraintsLower = new GridBagConstraints();
			gridBagConstraintsLower.gridx = 0;
			gridBagConstraintsLower.gridy = 1;
			gridBagConstraintsLower.ipadx = 0;
			gridBagConstraintsLower.insets = new Insets(0, 0, 8, 0);

			m_mainContentPane = new JPanel();
			m_mainContentPane.setLayout(new GridBagLayout());
			m_mainContentPane.add(getTopPanel(), gridBagConstraintsUpper);
			m_mainContentPane.add(getExitPanelHolder(), gridBagConstraintsLower);
		}
		return m_mainContentPane;
	}
	
	/**
	 * isPopupTrigger lets the platform's own gesture decide whether the menu opens, and the menu
	 * appears at the event coordinates.
	 */
	private void doClickTableServices(final MouseEvent me) {
		JPopupMenu popupTableServices = getPopupTableServices();
				
		if(popupTableServices.isPopupTrigger(me)) {
			popupTableServices.show(m_tableServices, me.getX(), me.getY());
		}
	}
	
	/**
	 * This method initializes m_scrollPaneServices	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollPaneServices() {
		if (m_scrollPaneServices == null) {
			m_scrollPaneServices = new JScrollPane();
			// The release is checked here, not on press, and doClickTableServices decides whether
			// it is a popup trigger.
			m_scrollPaneServices.addMouseListener(new java.awt.event.MouseAdapter() {
				@Override
				public void mouseReleased(final java.awt.event.MouseEvent me) {
					doClickTableServices(me);
				}
			});
		}
		return m_scrollPaneServices;
	}
	/**
	 * This method initializes m_btnExit	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtonExit() {
		if (m_btnExit == null) {
			m_btnExit = new JButton();
			m_btnExit.setText(Messages.getString("ServicesDialog.Exit")); //$NON-NLS-1$
			m_btnExit.setName("servicesDialog.exitButton"); //$NON-NLS-1$
			m_btnExit.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(
						final java.awt.event.ActionEvent actionEvent) {
					// dispose is overridden above, so this also stops the refresh timer.
					ServicesDialog.this.dispose();
				}
			});
		}
		return m_btnExit;
	}
	/**
	 * This method initializes m_exitPanelHolder, used as a holder for the exit button panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getExitPanelHolder() {
		if (m_exitPanelHolder == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.CENTER);
			flowLayout.setHgap(0);
			flowLayout.setVgap(0);
			m_exitPanelHolder = new JPanel();
			m_exitPanelHolder.setLayout(flowLayout);
			m_exitPanelHolder.add(getExitButtonPanel(), null);
		}
		return m_exitPanelHolder;
	}
	/**
	 * This method initializes m_exitButtonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getExitButtonPanel() {
		if (m_exitButtonPanel == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			gridLayout.setHgap(8);
			gridLayout.setVgap(8);
			m_exitButtonPanel = new JPanel();
			m_exitButtonPanel.setLayout(gridLayout);
			m_exitButtonPanel.add(getButtonExit(), null);
		}
		return m_exitButtonPanel;
	}
	/**
	 * This method initializes m_popupTableServices	
	 * 	
	 * @return javax.swing.JPopupMenu	
	 */
	private JPopupMenu getPopupTableServices() {
		if (m_popupTableServices == null) {
			m_popupTableServices = new JPopupMenu();
			// The popup holds Start and Stop entries in that order.
			m_popupTableServices.add(getMenuItemServiceStart());
			m_popupTableServices.add(getMenuItemServiceStop());
		}
		return m_popupTableServices;
	}
	
	private JMenuItem getMenuItemServiceStart() {
		if (m_menuItemServiceStart == null) {
			m_menuItemServiceStart = new JMenuItem();
			m_menuItemServiceStart.setText(Messages.getString("ServicesDialog.Start.2")); //$NON-NLS-1$
			m_menuItemServiceStart.setToolTipText(Messages.getString("ServicesDialog.Start.Selected")); //$NON-NLS-1$
			m_menuItemServiceStart.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(
						java.awt.event.ActionEvent actionEvent) {
					// Always starts and ignores m_startButtonRestarts, unlike the Start button.
					doStartSelectedServices();
				}
			});
		}
		return m_menuItemServiceStart;
	}

	private JMenuItem getMenuItemServiceStop() {
		if (m_menuItemServiceStop == null) {
			m_menuItemServiceStop = new JMenuItem();
			m_menuItemServiceStop.setText(Messages.getString("ServicesDialog.Stop")); //$NON-NLS-1$
			m_menuItemServiceStop.setToolTipText(Messages.getString("ServicesDialog.Stop.Selected")); //$NON-NLS-1$
		}
		return m_menuItemServiceStop;
	}
	/**
	 * This method initializes m_topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopPanel() {
		if (m_topPanel == null) {
			GridBagConstraints gridBagConstraintsLeft = new GridBagConstraints();
			gridBagConstraintsLeft.gridx = 0;
			gridBagConstraintsLeft.gridy = 0;
			gridBagConstraintsLeft.weightx = 1.0;
			gridBagConstraintsLeft.weighty = 1.0;
			gridBagConstraintsLeft.fill = GridBagConstraints.BOTH;
			gridBagConstraintsLeft.insets = new Insets(0, 0, 0, 8);

			// Anchored north with no fill, so the button column keeps its preferred size at the
			// top while the table stretches.
			GridBagConstraints gridBagConstraintsRight = new GridBagConstraints();
			gridBagConstraintsRight.gridx = 1;
			gridBagConstraintsRight.gridy = 0;
			gridBagConstraintsRight.ipadx = 0;
			gridBagConstraintsRight.ipady = 0;
			gridBagConstraintsRight.insets = new Insets(0, 0, 0, 0);
			gridBagConstraintsRight.anchor = GridBagConstraints.NORTH;
			gridBagConstraintsRight.fill = GridBagConstraints.NONE;
			m_topPanel = new JPanel();
			m_topPanel.setLayout(new GridBagLayout());
			m_topPanel.add(getScrollPaneServices(), gridBagConstraintsLeft);
			m_topPanel.add(getButtonPanel(), gridBagConstraintsRight);
		}
		return m_topPanel;
	}
	/**
	 * This method initializes m_buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (m_buttonPanel == null) {
			m_buttonPanel = new JPanel();
			GridLayout gridLayout = new GridLayout();
			m_buttonPanel.setLayout(gridLayout);
			gridLayout.setVgap(3);
			// Four rows with the column count left at zero give one column, and GridLayout makes
			// all four buttons the same size.
			gridLayout.setRows(4);
			m_buttonPanel.add(getBtnStart(), null);
			m_buttonPanel.add(getBtnStop(), null);
			m_buttonPanel.add(getBtnEnable(), null);
			m_buttonPanel.add(getBtnRefresh(), null);
		}
		return m_buttonPanel;
	}

	/**
	 * This method initializes m_btnStart	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnStart() {
		if (m_btnStart == null) {
			m_btnStart = new JButton();
			// Replaced by the Start or Restart text once a non-empty selection is evaluated.
			m_btnStart.setText(Messages.getString("ServicesDialog.Start.3")); //$NON-NLS-1$
			m_btnStart.setName("servicesDialog.startButton"); //$NON-NLS-1$
			m_btnStart.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(
						final java.awt.event.ActionEvent actionEvent) {
					// Uses the mode set by the latest updateButtonsForSelection call.
					if( m_startButtonRestarts ) {
						doRestartSelectedServices();
					} else {
						doStartSelectedServices();
					}
				}
			});
		}
		return m_btnStart;
	}
	/**
	 * This method initializes m_btnStop	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnStop() {
		if (m_btnStop == null) {
			m_btnStop = new JButton();
			m_btnStop.setText(Messages.getString("ServicesDialog.Stop.2")); //$NON-NLS-1$
			m_btnStop.setName("servicesDialog.stopButton");			 //$NON-NLS-1$
			m_btnStop.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					doStopSelectedServices();
				}
			});
		}
		return m_btnStop;
	}
	/**
	 * This method initializes m_btnEnable	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnEnable() {
		if (m_btnEnable == null) {
			m_btnEnable = new JButton();
			m_btnEnable.setText(Messages.getString("ServicesDialog.Enable.2")); //$NON-NLS-1$
			m_btnEnable.setName("servicesDialog.enableButton"); //$NON-NLS-1$
			m_btnEnable.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The flag is inverted: when the label reads Disable, false is passed, which
					// sets the disabled start type.
					doEnableSelectedServices(! m_enableButtonDisables);
				}
			});
		}
		return m_btnEnable;
	}
	/**
	 * This method initializes m_btnRefresh	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnRefresh() {
		if (m_btnRefresh == null) {
			m_btnRefresh = new JButton();
			m_btnRefresh.setText(Messages.getString("ServicesDialog.Refresh")); //$NON-NLS-1$
			m_btnRefresh.setName("servicesDialog.refreshButton"); //$NON-NLS-1$
			m_btnRefresh.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Passes true, unlike the timer, so failures here open an error dialog.
					refreshServices(true);
				}
			});
		}
		return m_btnRefresh;
	}
}
