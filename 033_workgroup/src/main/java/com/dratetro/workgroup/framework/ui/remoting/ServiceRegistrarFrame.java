/*
 * Opens a window that lists the services registered with one lookup registrar. The registrar-based
 * constructor discovers only that registrar's locator, builds a service discovery manager and a
 * lookup cache over it, and hands the cache to a LookupCachePanel. The window's close action calls
 * dispose, which shuts down the panel and then the two discovery managers.
 */
package com.dratetro.workgroup.framework.ui.remoting;

import com.dratetro.workgroup.framework.ui.ApplicationIconRegistry;
import com.dratetro.workgroup.remoting.JiniConfiguration;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupLocatorDiscovery;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryManager;

public class ServiceRegistrarFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel					jContentPane				= null;
	private ServiceRegistrar		m_registrar					= null;
	private LookupLocatorDiscovery	m_discMgr					= null;
	private ServiceDiscoveryManager	m_svcDiscMgr				= null;
	private LookupCache				m_lookupCache				= null;
	private JPanel					m_panelLookupCache			= null;


	/**
	 * This is the default constructor
	 */
	public ServiceRegistrarFrame() throws HeadlessException {
		super();
		initialize();
	}

	public ServiceRegistrarFrame(final ServiceRegistrar svcReg) throws IOException, ConfigurationException {
		m_registrar = svcReg;

		// The locator is built from the registrar's own locator and also supplies the window
		// title.
		final LookupLocator locator = LookupLocatorFactory.createLocator(m_registrar.getLocator());
		final JiniConfiguration configuration = JiniConfiguration.makeStandardInstance();
		// The shared remoting settings are applied to the configuration before the discovery
		// managers read it.
		RemotingSetup.getInstance().applyUniversalConfiguration(configuration);

		boolean created = false;
		try {
			// Discovery is limited to this single locator, and the template with all fields null
			// matches every service registered there.
			m_discMgr = new LookupLocatorDiscovery(new LookupLocator[] { locator }, configuration);
			m_svcDiscMgr = new ServiceDiscoveryManager(m_discMgr, null, configuration);
			m_lookupCache = m_svcDiscMgr.createLookupCache(new ServiceTemplate(null, null, null), null, null);
			created = true;
		} finally {
			// If any step throws, whichever managers were already created are terminated. The
			// exception still propagates, so the constructor fails without leaving discovery
			// threads running.
			if (!created) {
				if (null != m_svcDiscMgr) {
					m_svcDiscMgr.terminate();
				}
				if (null != m_discMgr) {
					m_discMgr.terminate();
				}
			}
		}

		initialize();
		setTitle(LookupLocatorFactory.toString(locator));
	}

	@Override
	public void dispose() {
		// The panel is disposed first so that its listener comes off the cache before the managers
		// behind that cache are terminated.
		if (null != m_panelLookupCache && m_panelLookupCache instanceof LookupCachePanel) {
			((LookupCachePanel) m_panelLookupCache).dispose();
		}
		if (null != m_svcDiscMgr) {
			m_svcDiscMgr.terminate();
		}
		if (null != m_discMgr) {
			m_discMgr.terminate();
		}

		super.dispose();
	}

	/**
	 * This method initializes this
	 */
	private final void initialize() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(LookupCachePanel.PREFERRED_SIZE);
		setContentPane(getJContentPane());
		setTitle(Messages.getString("ServiceRegistrarFrame.DefaultTitle")); //$NON-NLS-1$
		final ImageIcon icon = ApplicationIconRegistry.getInstance().getIcon();
		if (null != icon) {
			setIconImage(icon.getImage());
		}
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.weighty = 1.0D;
			jContentPane.add(getM_panelLookupCache(), gridBagConstraints);
		}
		return jContentPane;
	}

	/**
	 * This method initializes m_panelLookupCache
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getM_panelLookupCache() {
		if (m_panelLookupCache == null) {
			// A plain JPanel stands in when there is no cache, which is why dispose checks the
			// panel's type before disposing it.
			m_panelLookupCache = null == m_lookupCache ? new JPanel() : new LookupCachePanel(m_lookupCache);
		}
		return m_panelLookupCache;
	}

}
