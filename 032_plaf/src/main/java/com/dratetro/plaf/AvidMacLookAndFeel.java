/*
 * Adapts the Avid look and feel to the Mac. Frame decoration is off from class load, and after the
 * parent fills the component defaults, copy, paste, cut and select-all move from ctrl to meta in
 * nine input maps.
 */
package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import javax.swing.UIDefaults;

public class AvidMacLookAndFeel
    extends AvidLookAndFeel {

    static {
        // The parent class initializes first, so this overrides the value its static setup read
        // from avidLAF.isLookAndFeelFrameDecoration.
        AlloyLookAndFeel.setProperty("alloy.isLookAndFeelFrameDecoration",
            "false");
    }

    protected void initComponentDefaults(UIDefaults table) {
        super.initComponentDefaults(table);

        remapKeystrokeBindings(table);
    }

    private void remapKeystrokeBindings(UIDefaults aTable) {
        final String strKeys[] =
            new String[] {
                "List.focusInputMap",
                "Table.ancestorInputMap",
                "FormattedTextField.focusInputMap",
                "Tree.focusInputMap",
                "TextField.focusInputMap",
                "PasswordField.focusInputMap",
                "TextArea.focusInputMap",
                "TextPane.focusInputMap",
                "EditorPane.focusInputMap", };

        KeyStrokeMapper aMapper = new KeyStrokeMapper();

        aMapper.putMapping("copy", "ctrl C", "meta C");
        aMapper.putMapping("paste", "ctrl V", "meta V");
        aMapper.putMapping("cut", "ctrl X", "meta X");
        aMapper.putMapping("selectAll", "ctrl A", "meta A");

        // Entries are keyed by action name as well as keystroke, so each name an input map may
        // bind needs its own line; ctrl C bound to any other action is kept.
        aMapper.putMapping("copy-to-clipboard", "ctrl C", "meta C");
        aMapper.putMapping("paste-from-clipboard", "ctrl V", "meta V");
        aMapper.putMapping("cut-to-clipboard", "ctrl X", "meta X");
        aMapper.putMapping("select-all", "ctrl A", "meta A");

        remapKeystrokeBindings(aTable, strKeys, aMapper);
    }

}

// eof
