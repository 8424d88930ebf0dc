/*
 * Supplies the configuration framework with a "Redundancy Settings" page by holding the redundancy
 * management service given at construction and wrapping it in a RedundancyConfigPanel whenever the
 * UI is requested, alongside a replaceable configuration object that starts bound to the default
 * store.
 */
package com.dratetro.workgroup.redundancy.configuration;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.remoting.IRedundantServiceManagement;

import javax.swing.JPanel;

public class RedundancyConfigFactory implements IConfigurationFactory {


	private static final long serialVersionUID = 1L;
	@edu.umd.cs.findbugs.annotations.SuppressWarnings( "Se" ) private final IRedundantServiceManagement m_managementService;
	private IConfigurationObject m_configurationObject = new ConfigurationObject(ConfigurationStore.DEFAULT);
	

	
	public RedundancyConfigFactory(IRedundantServiceManagement pManagementSvc) {
		this.m_managementService = pManagementSvc;
	}
	
	
	@Override
	public JPanel getUI() {
		// Each call builds a fresh panel, which reads the set name and weight from the service as
		// it is constructed.
		return new RedundancyConfigPanel(m_managementService);
	}

	@Override
	public String getName() {
		return "Redundancy Settings";
	}

	@Override
	public IConfigurationObject getConfigurationObject() {
		return m_configurationObject;
	}

	@Override
	public void setConfigurationObject(IConfigurationObject pConfigurationObject) {
		m_configurationObject = pConfigurationObject;
	}

}
