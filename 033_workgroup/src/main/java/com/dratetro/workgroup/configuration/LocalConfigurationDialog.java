/*
 * Shows a window with one tab per configuration factory, each tab holding the panel that factory
 * supplies, where the factories are unmarshalled from the given list or fetched from
 * ConfigurationServiceUI. The constructor builds the frame, fills the tabs, widens the frame to
 * fit the largest panel and then shows it. Tab titles come from factory names, and Apply and Reset
 * use those names to find each factory's panel again. Apply sends a re-marshalled factory to the
 * configuration service when its panel's apply succeeds, Reset calls reset on each panel, and
 * Close disposes the window.
 */
package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.remoting.IServiceRegistrant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.jini.config.ConfigurationException;
import net.jini.io.MarshalledInstance;

public class LocalConfigurationDialog extends JFrame
{
	// Version this class
	private static final long serialVersionUID = 256L;
	
	// Statically define the logger
	private final static Logger s_logger =
    	Logger.getLogger(LocalConfigurationDialog.class.getName());

	private javax.swing.JPanel m_contentPane = null;
	private JTabbedPane m_configTabPane;
	private JPanel m_buttonPanel;
	private JButton m_closeButton;
	private JButton m_resetButton;
	private JButton m_applyButton;
	/**
	 * Holds MarshalledObject entries, or null when the default lookup failed; with null no tabs
	 * are added and Reset does nothing.
	 */
	private final List<Object> m_configFactories;
	/**
	 * Only factories whose getUI returned a panel, each inserted at its tab's index so the list
	 * follows tab order.
	 */
	private final List<IConfigurationFactory> m_tabFactories =
		new ArrayList<IConfigurationFactory>();
	
	public LocalConfigurationDialog()
	{
		this(getDefaultFactories());
	}
	
	/**
	 * Logs and returns null instead of throwing on any of the three lookup failures, so the
	 * no-argument constructor still opens a window, just with no tabs.
	 */
	private static List<Object> getDefaultFactories()
	{
		try
		{
			// Get the Admin UI factories
			return ConfigurationServiceUI.getInstance().getAdminUIFactories();
		}
    	catch (ConfigurationException e)
    	{
    		s_logger.log(Level.WARNING, "Could not get Admin UIs.  Details: " + e, e);
    	}
    	catch (IServiceRegistrant.RegistrationException e)
    	{
    		s_logger.log(Level.WARNING, "Could not get Admin UIs.  Details: " + e, e);
    	}
    	catch (ConfigurationServiceException e)
    	{
    		s_logger.log(Level.WARNING, "Could not get Admin UIs.  Details: " + e, e);
    	}
    	return null;
	}
	
	public LocalConfigurationDialog(List<Object> configFactories)
	{
		m_configFactories = configFactories;
		// Must run before fillConfigTabs, which reads m_configTabPane; that pane is created lazily
		// through getJContentPane here.
		initialize();
		fillConfigTabs();
		setVisible(true);
	}

	private void fillConfigTabs()
	{
		// Grows component-wise to the largest preferred width and height seen, so the final width
		// and height may come from different panels.
		Dimension tabPaneSize = m_configTabPane.getSize();
		
		if (null != m_configFactories)
		{
			Iterator iter = m_configFactories.iterator();
			assert (null != iter);
			while (iter.hasNext())
			{
				try
				{
					// An entry that is not a MarshalledObject throws here; the catch below logs it
					// and only that entry is skipped.
					MarshalledObject mo = (MarshalledObject)iter.next();
					assert (null != mo);
					
					IConfigurationFactory cf =
						ConfigurationService.getInstance()
							.unmarshallConfigurationFactory(
									ClassLoader.getSystemClassLoader(), mo);
					assert (null != cf);
					assert (null != cf.getName());
					JPanel panel = cf.getUI();
					if (null != panel)
					{
						m_configTabPane.addTab(cf.getName(), panel);
						
						Dimension size = panel.getPreferredSize();
						
						int indexOfTab = m_configTabPane.indexOfTab(cf.getName());
						m_tabFactories.add(indexOfTab, cf);

						if (tabPaneSize.width < size.width)
							tabPaneSize.width = size.width;
						if (tabPaneSize.height < size.height)
							tabPaneSize.height = size.height;
					}
				}
				catch (Throwable ex)
				{
					s_logger.log(Level.WARNING, "Could not host Configuration panel.  Details: " + ex, ex);
				}
			}
			// Compute the delta size to add to the frame
			Dimension dlgSize = getSize();
			Dimension tabPaneOldSize = m_configTabPane.getPreferredSize();
			
			// The frame only grows, by how far the tabs exceed the 543x335 preferred size.
			// Example: a 640x480 frame and a final tab size of 600x300 gives width +57 and height
			// +0, so 697x480.
			dlgSize.height += Math.max(0, tabPaneSize.height - tabPaneOldSize.height);
			dlgSize.width += Math.max(0, tabPaneSize.width - tabPaneOldSize.width);
			
			// Setting the preferred size as well as the size keeps later layouts from shrinking
			// the pane back to 543x335.
			m_configTabPane.setPreferredSize(tabPaneSize);
			m_configTabPane.setSize(tabPaneSize);
			
			setSize(dlgSize);
		}
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.setTitle("Configuration");
        // Closing the window disposes it, the same as the Close button.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        BorderLayout borderLayout = new BorderLayout();
        this.setName("localConfigurationDialog");
        this.getContentPane().setLayout(borderLayout);
        // Base size that fillConfigTabs adds to.
        this.setSize(640, 480);
        this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes m_contentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Each lazy getter builds its component once and caches it, so repeat calls return the
		// same instance.
		if(m_contentPane == null) {
			m_contentPane = new JPanel();
			m_contentPane.setLayout(new BorderLayout());
			m_contentPane.add(getConfigTabPane(), java.awt.BorderLayout.CENTER);
			m_contentPane.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
		}
		return m_contentPane;
	}
	
	/**
	 * This method initializes m_configTabPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getConfigTabPane()
	{
		if (null == m_configTabPane)
		{
			m_configTabPane = new JTabbedPane();
			m_configTabPane.setPreferredSize(new java.awt.Dimension(543, 335));
		}
		return m_configTabPane;
	}

	/**
	 * This method initializes m_buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel()
	{
		if (null == m_buttonPanel)
		{
			m_buttonPanel = new JPanel();
			m_buttonPanel.setPreferredSize(new java.awt.Dimension(635, 46));
			// Buttons are added left to right in the order Apply, Reset, Close.
			m_buttonPanel.add(getApplyButton(), null);
			m_buttonPanel.add(getResetButton(), null);
			m_buttonPanel.add(getCloseButton(), null);
		}
		return m_buttonPanel;
	}

	/**
	 * This method initializes m_applyButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getApplyButton()
	{
		if (null == m_applyButton)
		{
			m_applyButton = new JButton();
			m_applyButton.setText("Apply");
			m_applyButton.addActionListener(
					new java.awt.event.ActionListener()
					{ 
						public void actionPerformed(java.awt.event.ActionEvent e)
						{    
							s_logger.fine("applyButton.actionPerformed, event=" + e);
							onApply();
						}
					});
		}
		return m_applyButton;
	}

	/**
	 * Apply the changes.
	 */
	private void onApply()
	{
		s_logger.info("Processing Apply...");
		if (null != m_tabFactories)
		{
			// Walks only the hosted factories, so factories whose getUI gave null are never
			// applied.
			Iterator iter = m_tabFactories.iterator();
			assert (null != iter);
			while (iter.hasNext())
			{
				try
				{
					IConfigurationFactory cf =
						(IConfigurationFactory)iter.next();
					assert (null != cf);
					assert (null != cf.getName());
					assert (null != cf.getUI());

					int indexOfTab =
						getConfigTabPane().indexOfTab(cf.getName());
					// The tab's component must implement IConfigurationUI; if it doesn't, the cast
					// throws and the catch logs it. When apply returns false, nothing is sent for
					// that tab.
					if (((IConfigurationUI)getConfigTabPane().getComponentAt(indexOfTab)).apply())
					{
						// The apply worked - propagate this.
						MarshalledObject mo =
							new MarshalledInstance(cf).convertToMarshalledObject();
						// Only the factory object cf is marshalled and sent to the service; the
						// panel itself is not.
						ConfigurationServiceUI.getInstance().updateConfigurationObject(mo);
					}
				}
				catch (Throwable ex)
				{
					s_logger.log(Level.WARNING, "Could not host Configuration panel.  Details: " + ex, ex);
				}
			}
		}
	}

	/**
	 * This method initializes m_resetButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getResetButton()
	{
		if (null == m_resetButton)
		{
			m_resetButton = new JButton();
			m_resetButton.setText("Reset");
			m_resetButton.addActionListener(
					new java.awt.event.ActionListener()
					{ 
						public void actionPerformed(java.awt.event.ActionEvent e)
						{    
							s_logger.fine("resetButton.actionPerformed, event=" + e);
							onReset();
						}
					});
		}
		return m_resetButton;
	}

	/**
	 * Protected so a subclass can replace the reset behaviour; the Reset button calls it.
	 */
	protected void onReset()
	{
		s_logger.info("Processing Reset...");
		if (null != m_configFactories)
		{
			 Iterator iter = m_configFactories.iterator();
			 assert (null != iter);
			 while (iter.hasNext())
			 {
				 try
				 {
					 MarshalledObject mo = (MarshalledObject)iter.next();
					 assert (null != mo);
					
					 // A fresh factory is unmarshalled here only to learn its name; reset goes to
					 // the panel already hosted in the tab, not to a new UI.
					 IConfigurationFactory cf =
						ConfigurationService.getInstance().unmarshallConfigurationFactory(
							ClassLoader.getSystemClassLoader(), mo);
					 assert (null != cf);
					 assert (null != cf.getName());
					 assert (null != cf.getUI());

					 // A failed lookup or cast for one entry is logged, and the loop goes on to
					 // the next entry.
					 int indexOfTab =
						 getConfigTabPane().indexOfTab(cf.getName());
					 ((IConfigurationUI)getConfigTabPane().getComponentAt(indexOfTab)).reset();
				}
				catch (Throwable ex)
				{
					s_logger.log(Level.WARNING, "Could not host Configuration panel.  Details: " + ex, ex);
				}
			 }
		}
	}

	/**
	 * This method initializes m_closeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCloseButton()
	{
		if (null == m_closeButton)
		{
			m_closeButton = new JButton();
			m_closeButton.setText("Close");
			m_closeButton.addActionListener(
					new java.awt.event.ActionListener()
					{ 
						public void actionPerformed(java.awt.event.ActionEvent e)
						{    
							s_logger.fine("closeButton.actionPerformed, event=" + e);
							onClose();
						}
					});
		}
		return m_closeButton;
	}

	/**
	 * Protected like onReset, so subclasses can add work before the window is disposed.
	 */
	protected void onClose()
	{
		s_logger.info("Processing Close...");
		dispose();
	}
}
