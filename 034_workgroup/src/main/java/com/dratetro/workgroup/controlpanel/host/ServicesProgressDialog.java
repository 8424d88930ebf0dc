/*
 * Shows a dialog listing services and runs one start or stop action on each of them in turn on a
 * background daemon thread. Showing the dialog starts the worker. For each service the worker
 * selects its row on the event thread, calls `initiate`, then waits while a timer task polls the
 * status every 200 ms until it is no longer running, and then refreshes the table. On a failure
 * the user chooses whether to go on; when the loop ends the worker disposes the dialog. The Cancel
 * button interrupts the worker, which ends the current wait and skips the remaining services.
 * `Options` must be applied before showing, because both the table and the worker read the same
 * activatable list from it.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.action.ActionStatus;
import com.dratetro.workgroup.activation.action.IActivatableAction;
import com.dratetro.workgroup.activation.action.NullAction;
import com.dratetro.workgroup.activation.action.StartAction;
import com.dratetro.workgroup.activation.action.StopAction;
import com.dratetro.workgroup.framework.ui.AlertFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * A dialog for displaying progress that occurs while starting or stopping services.
 * <p>
 * Normally this class isn't constructed directly; see {@link ServicesStarter}.
 */
public final class ServicesProgressDialog extends JDialog {
	/** default version */	
    private static final long serialVersionUID = 1L;

	/**
	 * Options used to construct the ServicesProgressDialog dialog.
	 *
	 */
	public static class Options {
		/**
		 * Applied to every activatable in turn; its `getStatus` is what the poll task watches
		 * after `initiate`.
		 */
		private IActivatableAction m_action;
		private List<IActivatable> m_activatables;
		private String m_title;
		
		/**
		 * Constructor of Options
		 */
		Options() {
			// With this empty list the worker loop has nothing to do and disposes the dialog as
			// soon as it is shown.
			this(new NullAction(), new ArrayList<IActivatable>(), Messages.getString( "ServicesProgressDialog.Progress")); //$NON-NLS-1$
		}

		/**
		 * Constructor of Options
		 * @param action, IActivateableAction
		 * @param activatables, a list of IActivatable interfaces
		 * @param title The title string for the dialog
		 */
		public Options( IActivatableAction action, List<IActivatable> activatables, String title) {
			m_action = action;
			m_activatables = activatables;
			m_title = title;
		}

		/**
		 * Retrieves the activation action with which start/stop the services
		 * @return the action
		 */
		IActivatableAction getAction() {
			return m_action;
		}

		/**
		 * Retrieves the activatables
		 * @return the list of activatables
		 */
		List<IActivatable> getActivatables() {
			return m_activatables;
		}

		/**
		 * Retrieves the title of the dialog
		 * @return the title
		 */
		String getTitle() {
			return m_title;
		}

	}
	
	/**
	 * Polls the action's status on a timer thread and also serves as the monitor the worker waits
	 * on; `cancel` clears the flag and wakes that waiter.
	 */
	private static class ActionStatusTask extends TimerTask {
		private IActivatableAction m_action;
		private IActivatable m_activatable;
		private boolean m_isRunning = true;
		
		private ActionStatusTask(IActivatableAction action, IActivatable activatable) {
			m_action = action;
			m_activatable = activatable;
		}

		/**
		 * Synchronized so the worker sees the flag written by the timer thread or by `interrupt`.
		 */
		public synchronized boolean isRunning() {
			return m_isRunning;
		}
		
		@Override
		public synchronized boolean cancel() {
			// The flag is cleared before `notifyAll`, so a woken worker rechecking `isRunning`
			// sees false.
			m_isRunning = false;
			notifyAll();
			return super.cancel();
		}

		@Override
		public void run() {
			try {
				// Any status other than running ends the wait, whether the service finished or
				// failed. An `ActivationException` ends it too, so an unreadable status can't hold
				// the worker forever.
				if (m_action.getStatus( m_activatable) != ActionStatus.running) {
					cancel();
				}
			} catch (ActivationException e) {
				cancel();
			}
		}
		
	}
	
	private class ActionThread extends Thread {
		private ActionStatusTask m_currentStatusTask = null;
		private int m_currentRow = 0;
		/**
		 * Volatile because the Cancel button sets it through `interrupt` on the event thread while
		 * the loop reads it on the worker thread.
		 */
		private volatile boolean m_cancelled = false;
		
		@Override
		public void interrupt() {
			m_cancelled = true;
			// Null until the first service is initiated; cancelling the current task wakes the
			// worker out of its wait.
			if ( null != m_currentStatusTask) {
				m_currentStatusTask.cancel();
			}
			super.interrupt();
		}
		
		@Override
		public void run() {
			// Read when the thread runs, not when it is built; by then `initializeWithOptions` has
			// set it.
			Options options = m_options;
			IActivatableAction action = options.getAction();
			// The row index matches the list position, because the table model is built from this
			// same list.
			m_currentRow = 0;
			for (IActivatable activatable : options.getActivatables()) {
				if ( m_cancelled) {
					break;
				}
				try {
					// Swing selection must change on the event dispatch thread. The row index is
					// captured when this is queued.
					final int row = m_currentRow;
					SwingUtilities.invokeLater( new Runnable() {
						public void run() {
							JTable tableServices = m_tableServices;
							tableServices.clearSelection();
							tableServices.setRowSelectionInterval( row, row);
							Rectangle rect = tableServices.getCellRect( row, 0, false);
							tableServices.scrollRectToVisible( rect);
						}
					});
					action.initiate( activatable);
					// Published to the field so `interrupt` can cancel the task the worker is
					// waiting on.
					ActionStatusTask statusTask = m_currentStatusTask = new ActionStatusTask( action, activatable);
					
					// Holding the task's monitor while scheduling matters here. The timer's
					// synchronized `cancel` can only run once `wait` releases the monitor, so a
					// notify can't fire before the worker waits. The 1000 ms timeout rechecks the
					// flag anyway.
					synchronized( statusTask) {
						// A fresh daemon timer is made for each service and cancelled once its
						// wait ends, so no timer thread outlives the service or keeps the JVM
						// alive.
						Timer timer = new Timer( true);
						timer.schedule( statusTask, 200, 200);
						while( statusTask.isRunning()) {
							statusTask.wait( 1000);
						}
						timer.cancel();
					}
					// Refreshes the table after each service so its status column shows the new
					// state.
					SwingUtilities.invokeLater( new Runnable() {
						public void run() {
							refreshServices();
						}
					});
				} catch ( Throwable t) {
					// `interrupt` makes `wait` throw `InterruptedException`, which lands here; a
					// cancelled run stops without an alert.
					if ( m_cancelled) {
						break;
					}
					String errorMessage = Messages.getString( "ServicesProgressDialog.Cannot.Complete"); //$NON-NLS-1$
					if ( options.m_action instanceof StartAction) {
						errorMessage = Messages.getString( "ServicesProgressDialog.Cannot.Start"); //$NON-NLS-1$
					}
					else if ( options.m_action instanceof StopAction) {
						errorMessage = Messages.getString( "ServicesProgressDialog.Cannot.Stop"); //$NON-NLS-1$
					}
					// Blocks this worker thread until the user answers the alert, which is
					// parented to this dialog.
					int choice =  AlertFactory.showConfirmDialog( ServicesProgressDialog.this, errorMessage, t, 
							Messages.getString( "ServicesProgressDialog.Error"), //$NON-NLS-1$
							JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
					// Yes goes on with the next service. No or closing the alert ends the whole
					// run.
					if ( JOptionPane.YES_OPTION == choice) {
						// > Okay, just carry on
					}
					else {
						break;
					}
				}
				// Also advanced after a failure the user chose to skip, so the next row still
				// matches the next list entry.
				++m_currentRow;
			}
			// Closes the dialog, which ends the modal `setVisible` of the caller that opened it.
			dispose();
		}
	}

	private JPanel m_contentPane = null;
	private JPanel m_panel = null;
	private JPanel m_panel1 = null;
	private JPanel m_panel2 = null;
	private JButton m_btnStop = null;
	private JScrollPane m_scrollPaneServices = null;
	
	private Options m_options = null;
	private ServicesTable m_tableServices = null;
	/**
	 * Created with the dialog but started only from `show`, so it runs at most once per dialog.
	 */
	private ActionThread m_actionThread = new ActionThread();

	public ServicesProgressDialog() {
		// The cast to `Dialog` picks the Dialog-parent constructor; a bare null would match both
		// the Frame and Dialog overloads.
		this( (Dialog)null, new Options());
	}
	
	public ServicesProgressDialog( Frame parentFrame, Options options) {
		super( parentFrame);
		initializeWithOptions( options);
	}

	public ServicesProgressDialog( Dialog parentDialog, Options options) {
		super( parentDialog);
		initializeWithOptions( options);
	}
	
	/**
	 * Initializes the dialog with the given options.
	 */
	public void initializeWithOptions( Options options) {
		// `setDaemon` is only allowed before the thread starts, so this method must run before
		// `show`.
		m_actionThread.setDaemon( true);
		// Builds the scroll pane that `initializeServicesTable` fills in, so it must come first.
		this.initialize();
		m_options = options;
		
		// > Initialize the dialog
		this.setTitle( m_options.getTitle());
		initializeServicesTable();
	}
	
	
	@Deprecated
	public void show() {
		// `setVisible(true)` reaches this override through `show(boolean)`. The worker is started
		// before `super.show()` because a modal show blocks until dispose.
		m_actionThread.start();
		super.show();
	}
	
	private void initializeServicesTable() {
		ServicesTableModel model = new ServicesTableModel( m_options.getActivatables());
		
		m_tableServices = new ServicesTable( model);
		
		// Sets the preferred viewport from rows and column widths so a later `pack` sizes the
		// dialog to show every service.
		m_tableServices.sizeViewportReasonably();

		m_scrollPaneServices.setViewportView( m_tableServices);
	}
	
	/**
	 * Tells the table every row may have changed, so all status cells are read again.
	 */
	private void refreshServices() {
		((ServicesTableModel)m_tableServices.getModel()).fireTableDataChanged();
	}
	
	/**
	 * Cleans up threads and terminates the dialog.
	 */
	private void doCancel() {
		// Interrupts first, so the worker stops waiting and skips the rest before the dialog
		// closes.
		m_actionThread.interrupt();
		this.dispose();
	}
	
	/**
	 * This method initializes this Dialog
	 */
	private void initialize() {
		// Starting size only; a later `pack()` replaces it.
		this.setSize( 408, 246);
		this.setContentPane( this.getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if ( this.m_contentPane == null) {
			GridBagConstraints gridBagConstraintsButtons = new GridBagConstraints();
			GridBagConstraints gridBagConstraintsServices = new GridBagConstraints();
			this.m_contentPane = new JPanel();
			this.m_contentPane.setLayout( new GridBagLayout());
			gridBagConstraintsServices.gridx = 0;
			gridBagConstraintsServices.gridy = 0;
			gridBagConstraintsServices.ipadx = 0;
			gridBagConstraintsServices.ipady = 0;
			// The services row grows in both directions and takes all spare space; the button row
			// below only stretches horizontally.
			gridBagConstraintsServices.insets = new java.awt.Insets( 8, 8, 0, 8);
			gridBagConstraintsServices.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraintsServices.weightx = 1.0D;
			gridBagConstraintsServices.weighty = 1.0D;
			gridBagConstraintsButtons.gridx = 0;
			gridBagConstraintsButtons.gridy = 1;
			gridBagConstraintsButtons.ipadx = 0;
			gridBagConstraintsButtons.ipady = 0;
			gridBagConstraintsButtons.insets = new java.awt.Insets( 0, 0, 0, 0);
			gridBagConstraintsButtons.fill = java.awt.GridBagConstraints.HORIZONTAL;
			this.m_contentPane.add( this.getJPanel(), gridBagConstraintsServices);
			this.m_contentPane.add( this.getJPanel1(), gridBagConstraintsButtons);
		}
		return this.m_contentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if ( this.m_panel == null) {
			this.m_panel = new JPanel();
			this.m_panel.setLayout( new BorderLayout());
			JScrollPane jScrollPane = this.getM_scrollPaneServices();
			this.m_panel.add( jScrollPane, BorderLayout.CENTER);
		}
		return this.m_panel;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if ( this.m_panel1 == null) {
			this.m_panel1 = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			this.m_panel1.setLayout( flowLayout);
			// Puts the single Cancel button at the right, with 8-pixel gaps around it.
			flowLayout.setAlignment( FlowLayout.RIGHT);
			flowLayout.setHgap( 8);
			flowLayout.setVgap( 8);
			this.m_panel1.add( this.getJPanel2(), null);
		}
		return this.m_panel1;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if ( this.m_panel2 == null) {
			GridLayout gridLayout = new GridLayout();
			this.m_panel2 = new JPanel();
			this.m_panel2.setLayout( gridLayout);
			gridLayout.setRows( 1);
			gridLayout.setHgap( 8);
			this.m_panel2.add( this.getM_btnStop(), null);
		}
		return this.m_panel2;
	}

	/**
	 * This method initializes btnStop
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getM_btnStop() {
		if ( this.m_btnStop == null) {
			this.m_btnStop = new JButton();
			this.m_btnStop.setText( Messages.getString( "ServicesProgressDialog.Cancel")); //$NON-NLS-1$
			this.m_btnStop.setActionCommand( Messages.getString( "ServicesProgressDialog.Stop")); //$NON-NLS-1$
			this.m_btnStop.addActionListener( new java.awt.event.ActionListener() {
				public void actionPerformed( java.awt.event.ActionEvent e) {
					doCancel();
				}
			});
		}
		return this.m_btnStop;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getM_scrollPaneServices() {
		// Created lazily the first time `getJPanel` asks for it during `initialize`, before
		// `initializeServicesTable` sets its viewport.
		if ( this.m_scrollPaneServices == null) {
			this.m_scrollPaneServices = new javax.swing.JScrollPane();
		}
		return this.m_scrollPaneServices;
	}
}
