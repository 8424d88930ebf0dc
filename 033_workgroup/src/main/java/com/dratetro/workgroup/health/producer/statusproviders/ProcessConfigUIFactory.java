/*
 * Supplies the deprecated "Performance" configuration tab: getUI builds a ProcessConfigUI bound to
 * the stored configuration object, and getID returns the status provider ID given at construction.
 */
package com.dratetro.workgroup.health.producer.statusproviders;

import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IIdentifiableConfigurationFactory;

import javax.swing.JPanel;

@Deprecated
public class ProcessConfigUIFactory implements IIdentifiableConfigurationFactory {

	private static final long serialVersionUID = 7282482002977444622L;
	
	private String m_statusProviderID;

	
	private IConfigurationObject m_configurationObject;

	public ProcessConfigUIFactory(IConfigurationObject configurationObject, String statusProviderID)
	{
	    m_configurationObject = configurationObject;
		m_statusProviderID = statusProviderID;
	}
	
    /**
     * Each call returns a new panel, already loaded from the configuration object.
     */
    public JPanel getUI() 
	{
        return new ProcessConfigUI(m_configurationObject);
    }

	public String getName() {
		return "Performance";
	}
	
    public IConfigurationObject getConfigurationObject()
	{
		return m_configurationObject;
	}

	public String getID() {
		return m_statusProviderID;
	}

}
