package com.dratetro.workgroup.ui.components;

import com.dratetro.workgroup.ui.components.resources.UIComponentsResources;
import com.dratetro.workgroup.util.Resources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * A menu for use in selecting the Look-and-Feel to be used.
 */
public class LookAndFeelMenu
{
	/**
	 * Listener class to handle LAF selection items.
	 */
	private static class LAFActionListener implements ActionListener
	{
		/**
		 * Switches to one look-and-feel class and refreshes the component tree under the given
		 * root.
		 */
		private LookAndFeelInfo m_lafInfo;
		private Component m_compUpdateRoot;
		private JMenu m_jmnuThemes;

		public LAFActionListener(LookAndFeelInfo p_lafInfo, Component p_compUpdateRoot, JMenu p_jmnuThemes)
		{
			m_lafInfo = p_lafInfo;
			m_compUpdateRoot = p_compUpdateRoot;
			m_jmnuThemes = p_jmnuThemes;
		}

		@Override
		public void actionPerformed(ActionEvent p_event)
		{
			try
			{
				UIManager.setLookAndFeel(m_lafInfo.getClassName());
				SwingUtilities.updateComponentTreeUI(m_compUpdateRoot);
			} catch (ClassNotFoundException e)
			{
				// The message is a resource key, resolved through the logger's bundle.
				m_loggerX.log(Level.WARNING, "LAF.log.ErrorLoadingLAF", e);

			} catch (InstantiationException e)
			{
				m_loggerX.log(Level.WARNING, "LAF.log.ErrorLoadingLAF", e);

			} catch (IllegalAccessException e)
			{
				m_loggerX.log(Level.WARNING, "LAF.log.ErrorLoadingLAF", e);

			} catch (UnsupportedLookAndFeelException e)
			{
				m_loggerX.log(Level.WARNING, "LAF.log.ErrorLoadingLAF", e);
			}

			// Runs whether or not the switch above succeeded, using the selected class name.
			setThemesMenuEnabled(m_jmnuThemes, m_lafInfo.getClassName());
		}

	}

	
	/**
	 * Listener to handle theme selection.
	 */
	private static class ThemeActionListener implements ActionListener
	{
		private String m_strThemeClass;
		private MetalTheme m_theme;
		private Component m_compUpdateRoot;

		public ThemeActionListener(String p_strThemeClassName, Component p_compUpdateRoot)
		{
			m_strThemeClass = p_strThemeClassName;
			m_compUpdateRoot = p_compUpdateRoot;
		}

		/**
		 * The theme has been selected by the user.
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent p_event)
		{
			// The theme is created on first selection and reused. If loading fails it stays null
			// and is tried again on the next selection.
			if (m_theme == null)
			{
				try
				{
					m_theme = (MetalTheme) Class.forName(m_strThemeClass).newInstance();
				} catch (ClassNotFoundException e)
				{
					m_loggerX.log(Level.WARNING, "LAF.log.ErrorLoadingTheme", e);

				} catch (InstantiationException e)
				{
					m_loggerX.log(Level.WARNING, "LAF.log.ErrorLoadingTheme", e);

				} catch (IllegalAccessException e)
				{
					m_loggerX.log(Level.WARNING, "LAF.log.ErrorLoadingTheme", e);

				}
			}

			if (m_theme != null)
			{
				MetalLookAndFeel.setCurrentTheme(m_theme);
				try
				{
					// Reinstalling the current look-and-feel makes it rebuild its defaults from
					// the theme just set. The tree update then applies them.
					UIManager.setLookAndFeel(UIManager.getLookAndFeel());
					SwingUtilities.updateComponentTreeUI(m_compUpdateRoot);
				} catch (UnsupportedLookAndFeelException e)
				{
					m_loggerX.log(Level.WARNING, "LAF.log.ErrorLoadingTheme", e);
				}
			}
		} // actionPerformed

	} // nested class ThemeActionListener
	
	/** Logger for LAF and theme loading errors. */
	private static Logger m_loggerX = Logger.getLogger(LookAndFeelMenu.class.getPackage().getName() + ".X",
			UIComponentsResources.NAME);

	/** Resource Bundle prefix for menus */
	private static final String MENU_KEY_PREFIX = "LAF.Menu.";

	/** Resource Bundle prefix for menu items */
	private static final String MENUITEM_KEY_PREFIX = "LAF.MenuItem.";

	/** Postfix for Text keys */
	private static final String MENU_KEY_TEXT = ".Text";

	/** Postfix for Mnemonic keys */
	private static final String MENU_KEY_MNEMONIC = ".Mnemonic";

	/** Postfix for Accelerator keys */
	private static final String MENU_KEY_ACCELERATOR = ".Accelerator";

	/** Class name of the Avid Look-and-Feel */
	private static final String AVID_LAF_CLASS_NAME = "com.dratetro.plaf.AvidLookAndFeel";

	/**
	 * Don't use! Only static methods here.
	 */
	private LookAndFeelMenu()
	{
	}

	/**
	 * Creates a menu with a listing of the Look and Feels and uses the supplied Component as the component to call
	 * updateComponentTreeUI() on. The Component must be non-null.<br> We currently list (in this order): Themes
	 * (enabled for the Metal and Avid L&Fs: Default, Avid), Native, the installed LookAndFeels other than the
	 * system one, and Avid (when its class is available).
	 * @param p_strTitle The title of the filemenu
	 * @param p_cMnemonic The mnemonic of the filemenu
	 * @param p_compUpdateRoot The component to call updateComponentTreeUI on
	 * @return A menu with listed LookAndFeels
	 */
	public static JMenu getLookAndFeelMenu(String p_strTitle, char p_cMnemonic, Component p_compUpdateRoot)
	{
		// Rejected up front because every listener created below refreshes this component.
		if (p_compUpdateRoot == null)
		{
			throw new IllegalArgumentException("compUpdateRoot cannot be null.");
		}

		// This decides which radio item starts selected and whether Themes starts enabled.
		String strCurrentLAF = UIManager.getLookAndFeel().getClass().getName();

		// Setup
		JMenu jmnuFile = new JMenu(p_strTitle);
		jmnuFile.setMnemonic(p_cMnemonic);

		JMenu jmnuThemes = addMenu(jmnuFile, "Themes");
		setThemesMenuEnabled(jmnuThemes, strCurrentLAF);

		ButtonGroup bgThemes = new ButtonGroup();
		// Default starts selected regardless of which theme is actually current.
		JRadioButtonMenuItem jrbmi = addRadioButtonMenuItem(jmnuThemes, bgThemes, "Default", true);
		jrbmi.addActionListener(new ThemeActionListener("javax.swing.plaf.metal.DefaultMetalTheme", p_compUpdateRoot));

		jrbmi = addRadioButtonMenuItem(jmnuThemes, bgThemes, "Avid", false);
		jrbmi.addActionListener(new ThemeActionListener("com.dratetro.plaf.avid.DefaultAvidTheme", p_compUpdateRoot));

		jmnuFile.addSeparator();

		ButtonGroup bgLAFs = new ButtonGroup();

		// Native
		jrbmi = addRadioButtonMenuItem(jmnuFile, bgLAFs, "Native", UIManager
			.getSystemLookAndFeelClassName().equals(strCurrentLAF));
		// The anonymous listener captures jmnuThemes and p_compUpdateRoot, so both must stay
		// effectively final.
		jrbmi.addActionListener(new ActionListener()
		{
			private JMenu m_jmnuThemes = jmnuThemes;

			@Override
			public void actionPerformed(ActionEvent p_event)
			{
				handleNativeLAF(p_compUpdateRoot, m_jmnuThemes);
			}
		});

		// Installed
		LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();
		// The system look-and-feel is skipped here because the Native item already covers it.
		for (int iLAFRun = 0; iLAFRun < laf.length; iLAFRun++)
		{
			if (!laf[iLAFRun].getClassName().equals(UIManager.getSystemLookAndFeelClassName()))
			{
				jrbmi = addRadioButtonMenuItem(jmnuFile, bgLAFs, laf[iLAFRun].getName(), laf[iLAFRun].getClassName()
					.equals(strCurrentLAF));
				jrbmi.addActionListener(new LAFActionListener(laf[iLAFRun], p_compUpdateRoot, jmnuThemes));
			}
		}

		// Avid
		try
		{
			// Only probes for the class. The Avid item is added only when the class can be loaded.
			Class.forName("com.dratetro.plaf.AvidLookAndFeel");
			jrbmi = addRadioButtonMenuItem(
				jmnuFile,
				bgLAFs,
				"Avid",
				"com.dratetro.plaf.AvidLookAndFeel".equals(strCurrentLAF));
			jrbmi.addActionListener(new LAFActionListener(new LookAndFeelInfo("Avid",
				"com.dratetro.plaf.AvidLookAndFeel"), p_compUpdateRoot, jmnuThemes));
		} catch (ClassNotFoundException e)
		{
			// Do nothing. The Avid LAF is optional.
		}

		return jmnuFile;
	}

	/**
	 * Add a menu to the parent, setting the menu item properties.
	 * @param p_jmnuParent The parent
	 * @param p_strMenuKey The internal key for the menu, uses the ResourceBundle LAF.Menu.&lt;key&gt;.Text
	 * @return An added JMenu with the resource menu text
	 */
	private static JMenu addMenu(JMenu p_jmnuParent, String p_strMenuKey)
	{
		// Construct
		String strTag = MENU_KEY_PREFIX + p_strMenuKey + MENU_KEY_TEXT;
		JMenu jmnuNew = new JMenu(UIComponentsResources.getInstance().getString(strTag));

		// Set other properties
		addMenuItemImpl(p_jmnuParent, jmnuNew, p_strMenuKey);

		// Return it
		return jmnuNew;
	}

	/**
	 * Add a radio button menu item to the parent, setting all properties (except action listener).
	 * @param p_jmnuParent The parent
	 * @param p_bgGroup The group to hold
	 * @param p_strMenuItemKey The internal key for the menu item. The text comes from the ResourceBundle
	 *            LAF.MenuItem.&lt;key&gt;.Text, defaulting to the key itself
	 * @param p_fSelected The initial value
	 * @return An added JRadioButtonMenuItem attached to the supplied ButtonGroup
	 */
	private static JRadioButtonMenuItem addRadioButtonMenuItem(JMenu p_jmnuParent, ButtonGroup p_bgGroup,
		String p_strMenuItemKey, boolean p_fSelected)
	{
		// Construct
		String strKeyText = MENUITEM_KEY_PREFIX + p_strMenuItemKey;
		// Text comes from LAF.MenuItem.<key>.Text, falling back to the key. An installed
		// look-and-feel named Nimbus with no entry shows "Nimbus".
		JRadioButtonMenuItem jrmi = new JRadioButtonMenuItem(UIComponentsResources.getInstance().getString(
			strKeyText + MENU_KEY_TEXT, p_strMenuItemKey), p_fSelected);

		// Set other properties
		addMenuItemImpl(p_jmnuParent, jrmi, strKeyText);

		// Add to group
		p_bgGroup.add(jrmi);

		// Return it
		return jrmi;
	}

	
	/**
	 * Add the properties of the supplied menu item, and add it to the parent menu.
	 * @param p_jmnuParent The menu
	 * @param p_jmiNew The menu item
	 * @param p_strKeyText The Resource Bundle key prefix
	 */
	private static void addMenuItemImpl(JMenu p_jmnuParent, JMenuItem p_jmiNew, String p_strKeyText)
	{
		Resources resourceText = UIComponentsResources.getInstance();
		
		// Set mnemonic (may be localized, pay attention)
		String strVal = resourceText.getString(p_strKeyText + MENU_KEY_MNEMONIC, null);
		if (strVal != null)
		{
			// Only the first character is used, so a mnemonic entry must be non-empty.
			p_jmiNew.setMnemonic(strVal.charAt(0));
		}

		// Set accelerator (may be localized, pay attention)
		strVal = resourceText.getString(p_strKeyText + MENU_KEY_ACCELERATOR, null);
		if (strVal != null)
		{
			// The first character combined with Ctrl; an entry of "N" gives Ctrl+N.
			p_jmiNew.setAccelerator(KeyStroke.getKeyStroke(strVal.charAt(0), InputEvent.CTRL_MASK));
		}

		// Add item to parent
		p_jmnuParent.add(p_jmiNew);
	}

	/**
	 * Disables or enables the themes menu based on the chosen LAF.
	 * @param p_jmnuThemes The Themes menu item
	 * @param p_strCurrentLAF The current LAF
	 */
	private static void setThemesMenuEnabled(JMenu p_jmnuThemes, String p_strCurrentLAF)
	{
		// Themes are MetalTheme instances, so they apply only under Metal or the Avid
		// look-and-feel.
		boolean fEnable = MetalLookAndFeel.class.getName().equals(p_strCurrentLAF)
			|| AVID_LAF_CLASS_NAME.equals(p_strCurrentLAF);
		p_jmnuThemes.setEnabled(fEnable);
	}

	/**
	 * Handle the installation of the native LAF and disable the Themes menu. Any problems are ignored.
	 * @param p_compUpdateRoot The component to call updateComponentTreeUI on
	 * @param p_jmnuThemes The Themes menu
	 */
	private static void handleNativeLAF(Component p_compUpdateRoot, JMenu p_jmnuThemes)
	{
		try
		{
			// The Themes menu is disabled only if the switch succeeds. Any failure leaves both the
			// look-and-feel and the menu as they were.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(p_compUpdateRoot);
			p_jmnuThemes.setEnabled(false);
		} 
		catch (RuntimeException e)
		{
			// swallow
		} 
		catch (ClassNotFoundException e)
		{
			// swallow
		} 
		catch (InstantiationException e)
		{
			// swallow
		} 
		catch (IllegalAccessException e)
		{
			// swallow
		} 
		catch (UnsupportedLookAndFeelException e)
		{
			// swallow
		}
	}

}
