package com.dratetro.workgroup.ui.components;

import com.dratetro.workgroup.framework.ui.ChmHelpLauncher;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * Action to handle bringing up CHM (Windows HTML Style) help.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE")
public final class HelpAction extends AbstractAction
{

	/**
	 * Enumeration of views of the help window.
	 */
	public static final class View
	{
        /**
         * A fixed set of views. toString() gives the name string of each view.
         */
        public static final View Search =   new View("Search");
        public static final View Contents = new View("TOC");
        public static final View Index =    new View("Index");

        private final String m_fName;

        private View(final String pName)
        {
           m_fName = pName;
        }

        @Override
        public String toString()
        {
           return m_fName;
        }
	}

	/**
	 * Create a new HelpAction.
	 * 
	 * @param parentFrame
	 *            the parent frame.
	 * @param contextName
	 *            the action name.
	 * @param a_vk
	 *            virtual key code for keyboard accelerator.
	 * @param a_icoSmall
	 *            small icon for the button.
	 * @param a_enmHwView
	 *            the view to present.
	 * @param a_strShortDescription
	 *            short description.
	 * @param a_strLongDescription
	 *            long description.
	 * @param a_strName
	 *            long action name (menu item label).
	 */
	public HelpAction(JFrame parentFrame, String contextName,
			int a_vk, Icon a_icoSmall, View a_enmHwView,
			String a_strShortDescription, String a_strLongDescription, String a_strName)
	{
		// contextName becomes the action's NAME value.
		super(contextName, a_icoSmall);

		putValue(SHORT_DESCRIPTION, a_strShortDescription);
		putValue(LONG_DESCRIPTION, a_strLongDescription);
		// The key code is boxed to an Integer, as MNEMONIC_KEY expects.
		putValue(MNEMONIC_KEY, a_vk);
	}

	/**
	 * Show the help window.
	 * 
	 * @param e
	 *            the ActionEvent that triggered this.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// We try a number of sources for the CHM
		// file (Main distribution, and development)
		File[] files = new File[] {new File("lib/ASFHelp.chm"), new File("../help/ASFHelp.chm")};
		// Both paths are relative to the working directory and are passed in the order listed.
		ChmHelpLauncher.showHelpWithSilentFailures(files);
	}
}
