package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.framework.ui.ChmHelpLauncher;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * Help Action
 *
 * <p>
 * Action used by Avid Settings help.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE")
public final class HelpAction
    extends AbstractAction {
    
    /**
     * All possible views the help system might display.
     */
    public static final class View {
        
        /**
         * The constructor is private, so these three instances are the only Views and can be
         * compared with ==.
         */
        public static final View Search = new View("Search");
        public static final View Contents = new View("TOC");
        public static final View Index = new View("Index");
        
        /**
         * For debugging only.
         */
        private final String m_fName;
        
        /**
         * Private ctor forces use of static instantiations.
         * @param name
         *      For debugging.
         */
        private View(String name) {
            // The name is used only by toString().
            m_fName = name;
        }
        
        /**
         * @return
         *      This name.
         */
        @Override
        public String toString() {
            return m_fName;
        }
    }
    
    /**
     * Creates a new Control Panel help action.
     *
     * @param dialog
     *     the parent dialog this action is displayed on or <code>null</code>
     *     if the action is not specific to a dialog
     * @param name
     *     the action name; shown in the Help menu as a menu item
     * @param mnuMnemonicKey
     *     the mnemonic key used with a Help menu to access the action
     * @param smallImage
     *     the small image for the Help menu item, or <code>null</code>
     * @param view
     *     the help view to display on reading a CHM file
     * @param shortDescription
     *     the short description of the help action for the menu’s tool tip
     * @param longDescription
     *     the long description of the help action for the menu
     * @param jar
     *     the path to the jar file containing the help resource
     */
    public HelpAction(final JFrame dialog,
               final String name,
               final int mnuMnemonicKey,
               final Icon smallImage,
               final View view,
               final String shortDescription,
               final String longDescription,
               final String jar)
    {
        // The name becomes the menu text and the icon may be null.
        super(name, smallImage);
        
        this.putValue(AbstractAction.SHORT_DESCRIPTION, shortDescription);
        this.putValue(AbstractAction.LONG_DESCRIPTION, longDescription);
        // The mnemonic int is autoboxed to Integer, as MNEMONIC_KEY expects.
        this.putValue(AbstractAction.MNEMONIC_KEY, mnuMnemonicKey);
        
        // The dialog, view and jar are ignored.
    }
    
    public void actionPerformed(final ActionEvent actionEvent) {        
        // Both paths are relative, so java.io.File resolves them against the process working
        // directory. The candidates are handed over in this order, and failures produce no error
        // to the user.
        ChmHelpLauncher.showHelpWithSilentFailures(new File[]{
            new File("lib/ASFHelp.chm"),
            new File("../help/ASFHelp.chm")
        });
    }
    
}
