/*
 * Tabbed pane that builds one tab per configuration factory by asking the factory for its panel.
 * It remembers which factory produced each panel, so callers can look up a factory from a tab
 * component or ask whether a factory is already shown. Tabs are added through the dirty-tracking
 * parent's addTab, and removeAll also clears the factory map.
 */
package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.framework.ui.AlertFactory;

import java.awt.Component;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Specialized Tabbed Pane to enable Configuration Panels 
 *
 */
@SuppressWarnings("deprecation")
public class ConfigTabbedPane extends DirtyTabbedPane {
	
	@SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
	private static Logger s_logger = Logger.getLogger(ConfigTabbedPane.class.getPackage().getName());
	
	private HashMap<Component, IConfigurationFactory> m_mapConfigurationFactories = new HashMap<Component, IConfigurationFactory>();
	
	public ConfigTabbedPane()
	{
	    super();
	}

	public void addTab(IConfigurationFactory configurationFactory) {
	    
	    JPanel jpanel = null;
		// Any failure while building the panel, errors included, is logged and shown in an alert;
		// the panel then stays null and no tab is added.
		try {
		    jpanel = configurationFactory.getUI();
		} 
		catch (Throwable t)
		{
	        s_logger.log(Level.SEVERE, "IConfigurationFactory.getUI() failed.", t);
	        AlertFactory.showMessageDialog(null, "IConfigurationFactory.getUI() failed.", t, "Exception", JOptionPane.ERROR_MESSAGE);
		}
		
		if (jpanel != null) {
		    m_mapConfigurationFactories.put(jpanel, configurationFactory);
			addTab (configurationFactory.getName(),  jpanel);
		}
	}
	
	public IConfigurationFactory get(Component component) {
		return m_mapConfigurationFactories.get(component);
	}
	
	public boolean isLoaded(IConfigurationFactory configurationFactory) {
		// Scans the map values one by one, so the cost grows with the number of tabs.
		return m_mapConfigurationFactories.containsValue(configurationFactory);
	}

	@Override
	public void removeAll() {
        super.removeAll();
        m_mapConfigurationFactories.clear();
	}
}
