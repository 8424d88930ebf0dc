package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.activation.ActivatableControlFacade;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.action.ActionStatus;
import com.dratetro.workgroup.activation.action.IActivatableAction;
import com.dratetro.workgroup.activation.action.StartAction;
import com.dratetro.workgroup.activation.action.StopAction;
import com.dratetro.workgroup.framework.ui.AlertFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Class to start or stop services with a given dialog parent
 *
 */
public class ServicesStarter {
	private static final Logger s_logger = Logger.getLogger( ServicesStarter.class.getPackage().getName());
	
	
	/**
	 * Constructor of ServicesStarter
	 */
	public ServicesStarter() {
	}

	/**
	 * Start services
	 * @param parentComponent, Component
	 * @param activatables, a collection of IActivatable
	 * @return boolean, true if successful or false otherwise
	 */
	public boolean startServices( Component parentComponent, Collection<IActivatable> activatables) {
		return startOrStopServices( parentComponent, activatables, true);
	}
	
	/**
	 * Start services
	 * @param parentComponent, Component
	 * @param activatables, a list of IActivatable
	 * @return boolean, true if successful or false otherwise
	 */
	public boolean startServices( Dialog parentComponent, Collection<IActivatable> activatables) {
		return startOrStopServices( parentComponent, activatables, true);
	}
	
	/**
	 * Stop services
	 * @param parentComponent, Component
	 * @param activatables, a list of IActivatable
	 * @return boolean, true if successful or false otherwise
	 */
	public boolean stopServices( Component parentComponent, Collection<IActivatable> activatables) {
		return startOrStopServices( parentComponent, activatables, false);
	}
	
	/**
	 * Stop services
	 * @param parentComponent, Dialog
	 * @param activatables, a list of IActivatable
	 * @return boolean, true if successful or false otherwise
	 */
	public boolean stopServices( Dialog parentComponent, Collection<IActivatable> activatables) {
		return startOrStopServices( parentComponent, activatables, false);
	}

	/**
	 * Restart services
	 * @param parentComponent, Frame
	 * @param activatables, a list of IActivatable
	 * @return boolean, true if successful or false otherwise
	 */
	public boolean restartServices( Frame parentComponent, Collection<IActivatable> activatables) {
		boolean doStart = false;
		// Stop first; start only when the stop step returned true.
		if ( startOrStopServices( parentComponent, activatables, doStart)) {
			doStart = true;
			return startOrStopServices( parentComponent, activatables, doStart);
		}
		return false;
	}
	
	/**
	 * Restart services
	 * @param parentComponent, Dialog
	 * @param activatables, a collection of IActivatable
	 * @return boolean, true if successful or false otherwise
	 */
	public boolean restartServices( Dialog parentComponent, Collection<IActivatable> activatables) {
		boolean doStart = false;
		if ( startOrStopServices( parentComponent, activatables, doStart)) {
			doStart = true;
			return startOrStopServices( parentComponent, activatables, doStart);
		}
		return false;
	}
	
	/**
	 * starts or stops the services
	 * @param parentComponent, Component
	 * @param activatables, Collection of activatables
	 * @param start, whether to start (or stop)
	 * @return boolean, true if successful or false otherwise
	 */
	private boolean startOrStopServices( Component parentComponent, Collection<IActivatable> activatables, 
			boolean start) {
		
		String task = null;
		try {
			ActivatableControlFacade acf = new ActivatableControlFacade();

			// The facade may return more services than were asked for; that list, in its order, is
			// what gets processed.
			List<IActivatable> targetActivatables = start ? acf.getActivatablesToStart( activatables)
					: acf.getActivatablesToStop( activatables);
			// Nothing to do counts as success, so a restart still goes on to the start step.
			if ( 0 == targetActivatables.size()) {
				JOptionPane.showMessageDialog( parentComponent, start ? Messages
						.getString( "ServicesStarter.Already.Running") : //$NON-NLS-1$
						Messages.getString( "ServicesStarter.Already.Stopped")); //$NON-NLS-1$
				return true;
				
			}
			
			// The extra services are those not in the request. HashSet relies on IActivatable
			// equals and hashCode.
			Set<IActivatable> othersToStart = new HashSet<IActivatable>( targetActivatables);
			othersToStart.removeAll( activatables);
			
			// > Confirm with user, if other services should be started/stopped...
			if ( 0 < othersToStart.size()) {
				String prompt = ""; //$NON-NLS-1$
				String title = ""; //$NON-NLS-1$
				if ( start) {
					prompt = Messages.getString( "ServicesStarter.Also.Start"); //$NON-NLS-1$
					title = Messages.getString( "ServicesStarter.Start.Other"); //$NON-NLS-1$
				}
				else {
					prompt = Messages.getString( "ServicesStarter.Also.Stop"); //$NON-NLS-1$
					title = Messages.getString( "ServicesStarter.Stop.Other"); //$NON-NLS-1$
				}
				ServicesConfirmPanel confirmPanel = new ServicesConfirmPanel( 
						new ServicesConfirmPanel.Options( prompt, othersToStart));
				
				JOptionPane optionPane = new JOptionPane( confirmPanel, JOptionPane.INFORMATION_MESSAGE,
						JOptionPane.YES_NO_OPTION);
				
				JDialog dialog =  optionPane.createDialog(parentComponent, title);
				dialog.setResizable( true);
				dialog.setLocationRelativeTo( parentComponent);
				// Modal; blocks until the user answers.
				dialog.setVisible( true);
				
				Object option = optionPane.getValue();
				// Closing the prompt yields a non-Integer or CLOSED_OPTION. Anything but OK/Yes
				// (both 0) aborts and returns false.
				if ( ! (option instanceof Integer) || ((Integer)option).intValue() != JOptionPane.OK_OPTION) {
					return false;
				}
			}
			
			IActivatableAction action;
			if (start) {
				task = Messages.getString( "ServicesStarter.Starting"); //$NON-NLS-1$
				action = new StartAction();
			}
			else {
				task = Messages.getString( "ServicesStarter.Stopping"); //$NON-NLS-1$
				action = new StopAction();
			}
			
			ServicesProgressDialog dialog = null;
			if ( parentComponent instanceof Frame) {
				dialog = new ServicesProgressDialog( (Frame)parentComponent,
						new ServicesProgressDialog.Options( action, targetActivatables, task));
			}
			else if ( parentComponent instanceof Dialog) {
				dialog = new ServicesProgressDialog( (Dialog)parentComponent, 
						new ServicesProgressDialog.Options( action, targetActivatables, task));
			}
			else {
				// Only Frame or Dialog parents are supported, though the public methods accept any
				// Component. This is not an ActivationException, so it escapes the catch below.
				throw new IllegalArgumentException(
						"parent component of a services progress dialog must be frame or dialog");
			}
			dialog.setModal( true);
			dialog.setLocationRelativeTo( parentComponent);
			
			dialog.pack();
			// Modal; returns once the progress dialog disposes. A cancelled run or a service that
			// did not end up started (or stopped) gives false.
			dialog.setVisible( true);
			for ( IActivatable activatable : targetActivatables) {
				if ( ActionStatus.complete != action.getStatus( activatable)) {
					return false;
				}
			}
		} catch (ActivationException e) {
			String msg = start ? Messages.getString( "ServicesStarter.Could.Not.Start") : Messages.getString( "ServicesStarter.Could.Not.Stop");
			// Logged and shown to the user. Activation failures end in false, never in an
			// exception.
			s_logger.log( Level.WARNING, msg, e);
			AlertFactory.showMessageDialog( parentComponent, msg, e,
					Messages.getString( "ServicesStarter.Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

}
