/*
 * Packages a provider ID and a configuration object as a configuration factory.
 * SimpleConfiguredHealthUpdater builds one on first request, and getConfigurationObject returns
 * that same object unchanged.
 */
package com.dratetro.workgroup.health.producer.util;

import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IIdentifiableConfigurationFactory;

import javax.swing.JPanel;

final class SimpleHealthConfigurationFactory implements IIdentifiableConfigurationFactory {
	private static final long serialVersionUID = 1L;
	private final IConfigurationObject m_cfg;
	private final String m_prvdrID;

	public SimpleHealthConfigurationFactory(final String providerID, final IConfigurationObject cfg) {
		m_prvdrID = providerID;
		m_cfg = cfg;
	}

	@Override
	public String getID() {
		return m_prvdrID;
	}

	@Override
	public IConfigurationObject getConfigurationObject() {
		return m_cfg;
	}

	@Override
	public String getName() {
		// The name repeats the ID, since both come from the same constructor argument.
		return m_prvdrID;
	}

	@Override
	public JPanel getUI() {
		return null;
	}
}
