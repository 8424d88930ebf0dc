/*
 * Swing page that shows this service's redundancy set name read-only and an editable weight, and
 * lets the user push that weight to the management service and start an election. The
 * service-taking constructor builds the widgets, stores the service, then loads current values,
 * and reset reloads them the same way. Make Primary first raises the weight above every other
 * member's. Remote failures are swallowed: loading falls back to defaults and button actions log a
 * warning.
 */
package com.dratetro.workgroup.redundancy.configuration;

import com.dratetro.workgroup.configuration.DirtyNotifierJPanel;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.IRedundantServiceManagement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class RedundancyConfigPanel extends DirtyNotifierJPanel implements IConfigurationUI {

	private static final long serialVersionUID = 1L;

	/**
	 * Null after the no-argument constructor; every use sits inside a catch of Throwable, so calls
	 * then fall back to defaults or a logged warning.
	 */
	private IRedundantServiceManagement m_managementSvc;
	
	
	private final static Logger s_logger = Logger.getLogger(RedundancyConfigPanel.class.getPackage().getName());

	private JLabel m_redundancySetNameLabel;
	private JButton m_makePrimaryButton;
	private JButton m_startElectionButton;
	private JSpinner m_serviceWeightSpinner;
	private JLabel m_serviceWeightLabel;
	private JTextField m_redundancySetNameTextField;

	
	
	
	/**
	 * This constructor is for VE Window Builder.  Don't use it directly
	 * 
	 * @wbp.parser.constructor
	 */
	public RedundancyConfigPanel() {
		initialize();
	}
	
	

	public RedundancyConfigPanel(IRedundantServiceManagement pManagementSvc) {
		// initialize must run first because initializeValues writes into the text field and
		// spinner it creates, and the service must be set before initializeValues reads it.
		initialize();
		m_managementSvc = pManagementSvc;
		initializeValues();
	}
	
	
	private void initialize() {
		{
			GridBagLayout thisLayout = new GridBagLayout();
			// Controls sit in rows 1, 3, 5 and 7 with 7-pixel spacer rows between them; only the
			// last row and last column carry weight, so extra space collects there.
			thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			thisLayout.rowHeights = new int[] {7, 21, 7, 21, 7, 21, 7, 28, 7, 7};
			thisLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
			thisLayout.columnWidths = new int[] {7, 150, 7, 150, 7};
			setLayout(thisLayout);
			this.setSize(321, 200);
			{
				m_redundancySetNameLabel = new JLabel();
				add(m_redundancySetNameLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
								0, 0, 0), 0, 0));
				m_redundancySetNameLabel.setText("Redundancy Set Name");
				m_redundancySetNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
			}
			{
				m_redundancySetNameTextField = new JTextField();
				add(m_redundancySetNameTextField, new GridBagConstraints(3, 1, 1, 1, 0.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				m_redundancySetNameTextField.setEnabled(false);
			}
			{
				m_serviceWeightLabel = new JLabel();
				add(m_serviceWeightLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
								0, 0, 0), 0, 0));
				m_serviceWeightLabel.setText("Service Weight");
				m_serviceWeightLabel.setHorizontalAlignment(SwingConstants.TRAILING);
			}
			{
				// Initial 10, range 0 to 1000, step 1; built from ints, the model yields Integer
				// values, which the casts in the button handlers rely on.
				SpinnerNumberModel model = new SpinnerNumberModel(10, 0, 1000, 1);
				m_serviceWeightSpinner = new JSpinner();
				add(m_serviceWeightSpinner, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
								0, 0, 0), 0, 0));
				m_serviceWeightSpinner.setModel(model);
			}

			{
				m_startElectionButton = new JButton();
				add(m_startElectionButton, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
								0, 0, 0), 0, 0));
				m_startElectionButton.setText("Start Election");
				m_startElectionButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						startElectionButtonActionPerformed(e);
					}
				});
			}
			{
				m_makePrimaryButton = new JButton();
				add(m_makePrimaryButton, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
								0, 0, 0), 0, 0));
				m_makePrimaryButton.setText("Make Primary");
				m_makePrimaryButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						makePrimaryButtonActionPerformed(e);
					}
				});
			}
		}
	}

	
	
	/**
	 * Will be called when the user clicks the 'Apply' button or something similar.
	 * Only logs the request; nothing is stored here.
	 * @return always true
	 */
	@Override
	public boolean apply() {
		try {
			s_logger.info("User initiated an Apply of the configuration");
		}
		catch (Exception e) {
			s_logger.log(Level.SEVERE,"Could not store the Redundancy configuration information.  Details: "+e,e);
		}
		return true;
	}

	/**
	 * Will be called when the user clicks the 'Reset' button or something similar.
	 * We reset all UI elements to use the contained data 
	 */
	@Override
	public void reset() {
		s_logger.info("User initiated a Reset of the configuration");
		initializeValues();
	}
	

	
	private void initializeValues() {
		// Both reads share one try, so if the weight read fails after the name succeeded, the
		// fetched name is still shown with weight 10.
		String setName = "<Unknown>";
		int weight = 10;
		
		try {
			setName = m_managementSvc.getRedundancySetName();
			weight = m_managementSvc.getRedundancyWeight(); 
		}
		catch (Throwable t) {
			// ignore any error from trying to get the service weight, and just let it default
		}
		
		m_redundancySetNameTextField.setText(setName);
		m_serviceWeightSpinner.setValue(weight);
	}
	


	private void startElectionButtonActionPerformed(ActionEvent e) {
		startElection();
	}

	
	
	private void startElection() {
		// The weight is written before startElection is called; if setting it throws, no election
		// is started.
		int weight = (Integer)m_serviceWeightSpinner.getValue();
		try {
				m_managementSvc.setRedundancyWeight(weight);
				m_managementSvc.startElection();
		}
		catch (Throwable t) {
			s_logger.log(Level.WARNING,"Could not start Election.  Details: "+t,t);
		}
	}


	
	private void makePrimaryButtonActionPerformed(ActionEvent e) {
		int weight = (Integer)m_serviceWeightSpinner.getValue();
		try {
				// find the highest weight of the other members so we can one up it and become primary.
				int currentSetWeight = m_managementSvc.getRedundancyWeight();
				boolean skipped = false;
				// With no other RedundantServiceEntry members this stays 0, so a spinner weight of
				// 0 becomes 1 and any higher value is kept.
				int highestWeight = 0; 
				for (Object svcObj : m_managementSvc.getRedundancySetMembers().values()) {
					if ( svcObj instanceof RedundantServiceEntry ) {
						int w = ((RedundantServiceEntry)svcObj).getWeight();
						
						// we don't want to actually count our own weight in the calculation.  Skip it just ONCE.
						if ( w == currentSetWeight && ! skipped ) {
							skipped = true;
						}
						else if ( highestWeight < w ) {
							highestWeight = w;
						}
					}
				}
				
				// Only raises, never lowers: spinner 5 with others at 10 and 12 becomes 13, while
				// spinner 20 stays 20.
				if ( weight <= highestWeight ) {
					weight = highestWeight + 1;
				}
				

				m_managementSvc.setRedundancyWeight(weight);
				m_managementSvc.startElection();
				// Updated only after both service calls succeed, so on failure the spinner keeps
				// the user's value.
				m_serviceWeightSpinner.setValue(weight);
		}
		catch (Throwable t) {
			s_logger.log(Level.WARNING,"Could not make Primary.  Details: "+t,t);
		}
	}

}
