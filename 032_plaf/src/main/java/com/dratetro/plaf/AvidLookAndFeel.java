package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.custom.CustomThemeFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InputMapUIResource;

/**
 * The Avid look and feel, based on Alloy.
 */
public class AvidLookAndFeel
    extends AlloyLookAndFeel {

    // Icon directory name
    final static String ICONS_DIR = "icons/";

    /**
     * Name of the property that determines the name of the font used in the
     * <code>AvidLookAndFeel</code>.
     */
    public static final String DEFAULT_FONT_NAME_KEY =
        "com.dratetro.plaf.AvidLookAndFeel.DefaultFontName";

    /**
     * Used when DEFAULT_FONT_NAME_KEY holds no String in UIManager.
     */
    private static final String DEFAULT_FONT_NAME = "SansSerif";

    /**
     * Name of the property which determines the size of the font used in the
     * <code>AvidLookAndFeel</code>.
     */
    public static final String DEFAULT_FONT_SIZE =
        "com.dratetro.plaf.AvidLookAndFeel.DefaultFontSize";

    /**
     * The size of fonts used in AvidLookAndFeel.
     */
    public static final int DEFAULT_AVID_LAF_FONT_SIZE = 12;

    static final ColorUIResource TAB_SELECTED_COLOR =
        new ColorUIResource(255, 255, 255);
    static final ColorUIResource TAB_BACKGROUND_COLOR =
        new ColorUIResource(222, 224, 228);

    static final Color SCROLLBAR_COLOR_2 = new Color(181, 182, 174);

    /**
     * Background color.
     */
    static final Color BACKGROUND_COLOR = new Color(189, 192, 200);

    /**
     * Shade of blue used throughout.
     */
    static final Color LEDGER_BLUE_COLOR = new Color(229, 240, 247);

    /**
     * Shade of blue used for highlighted entries.
     */
    static final Color HIGHLIGHT_COLOR = new Color(100, 136, 170);

    /**
     * Shade of blue used for selected entries.
     */
    static final Color SELECTION_COLOR = HIGHLIGHT_COLOR;

    /**
     * Shade of dark blue used for window titles
     */
    static final Color WINDOW_TITLE_COLOR = new Color(78, 79, 85);

    // 3D highlight color
    static final Color THREED_HIGHLIGHT_COLOR = new Color(213, 212, 223);

    // 3D shadow color
    static final Color THREED_SHADOW_COLOR = new Color(174, 176, 183);

    /**
     * Default contrast color
     */
    static final Color ALLOY_CONTRAST_COLOR = BACKGROUND_COLOR;

    /**
     * Default standard color
     */
    static final Color ALLOY_STANDARD_COLOR = BACKGROUND_COLOR;

    /**
     * Color used to tint arrow buttons for ComboBo and Scroll Bar.
     */
    static final Color ALLOY_ARROW_BUTTON_COLOR = BACKGROUND_COLOR;

    /**
     * Default frame color
     */
    static final Color ALLOY_FRAME_COLOR = BACKGROUND_COLOR;

    /**
     * Default color for the DesktopPane.
     */
    static final Color ALLOY_DESKTOP_COLOR = BACKGROUND_COLOR;

    /**
     * Selection color (highlight background color).
     */
    static final Color ALLOY_SELECTION_COLOR = SELECTION_COLOR;

    /**
     * Border color of rollover elements.
     */
    static final Color ALLOY_ROLLOVER_COLOR = LEDGER_BLUE_COLOR;

    /**
     * Border color of highlighted elements.
     */
    static final Color ALLOY_HIGHLIGHT_COLOR = HIGHLIGHT_COLOR;

    /**
     * Foreground color for selected entries.
     */
    static final Color ALLOY_SELECTION_FOREGROUND = Color.WHITE;

    static {
        // Runs once, when the class loads, before any constructor. The Alloy properties are
        // therefore set before the super constructor runs. A subclass's static initializer runs
        // after this one and can override these values.
        initDefaults();
        initToolkitDefaults();
    }

    /**
     * These fonts are per instance and stay null until initFontTheme runs in the constructor.
     */
    private FontUIResource CONTROL_TEXT_FONT;

    private FontUIResource SYSTEM_TEXT_FONT;

    private FontUIResource USER_TEXT_FONT;

    private FontUIResource MENU_TEXT_FONT;

    private FontUIResource WINDOW_TITLE_FONT;

    private FontUIResource SUB_TEXT_FONT;

    private FontUIResource TAB_TEXT_FONT;

    /**
     * Constructs <code>AvidLookAndFeel</code>
     */
    public AvidLookAndFeel() {
        // The font fields are still null while the super constructor runs. They are filled in only
        // after it returns.
        super();
        initFontTheme();
    }

    /**
     * Initializes certain <code>UIManager</code> properties with certain
     * defaults. Refrain from initializing Swing properties here. Those should
     * be elsewhere.
     */
    private static void initDefaults() {

        /*
         * Set sun.awt.noerasebackground; the avidLAF.* system properties
         * allow overriding these settings.
         */
        System.setProperty(
            "sun.awt.noerasebackground",
            System.getProperty("avidLAF.noerasebackground", "true"));

        AlloyLookAndFeel.setProperty(
            "alloy.licenseCode",
            "<ALLOY_LICENSE_CODE>");
        // Defaults to "true" unless the avidLAF.isLookAndFeelFrameDecoration system property is
        // set. The value is passed through as given.
        AlloyLookAndFeel.setProperty("alloy.isLookAndFeelFrameDecoration",
            System.getProperty("avidLAF.isLookAndFeelFrameDecoration", "true"));
        AlloyLookAndFeel.setProperty("alloy.titlePaneTextAlignment", "left");

        // Disable the Alloy button pulse effect
        AlloyLookAndFeel.setProperty("alloy.isButtonPulseEffectEnabled",
            "false");

    }

    /**
     * Only the exact string "true" enables dynamic layout. Any other value of
     * avidLAF.setDynamicLayout, such as "TRUE" or "yes", disables it.
     */
    private static void initToolkitDefaults() {
        /* Configure the Dynamic Layout setting of the Toolkit */
        Toolkit.getDefaultToolkit().setDynamicLayout(
            "true".equals(System.getProperty("avidLAF.setDynamicLayout", "true")));
    }

    /**
     * Gets the font properties from the <code>UIManager</code> and initializes
     * this class' font and font theme instance variables.
     */
    private void initFontTheme() {
        // UIManager.getInt gives 0 when the key is missing or not an Integer, so a missing, zero
        // or negative size falls back to 12.
        int fontSize = UIManager.getInt(DEFAULT_FONT_SIZE);
        if (fontSize <= 0) {
            fontSize = DEFAULT_AVID_LAF_FONT_SIZE;
        }

        // UIManager.getString gives null when the key is missing or not a String.
        String fontName = UIManager.getString(DEFAULT_FONT_NAME_KEY);
        if (fontName == null) {
            fontName = DEFAULT_FONT_NAME;
        }

        FontUIResource baseFont =
            new FontUIResource(fontName, Font.PLAIN, fontSize);

        // Font preferences for Japanese and Chinese locales.
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            // Locale.equals needs an exact match, so "ja" without the "JP" country does not take
            // this branch. GraphicsEnvironment is shared, so this preference affects the whole
            // JVM.
            GraphicsEnvironment ge =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.preferProportionalFonts();
        } else if (Locale.getDefault().equals(Locale.CHINA)) {
            GraphicsEnvironment ge =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.preferLocaleFonts();
        }

        CONTROL_TEXT_FONT = baseFont;
        SYSTEM_TEXT_FONT = CONTROL_TEXT_FONT;
        USER_TEXT_FONT = CONTROL_TEXT_FONT;
        MENU_TEXT_FONT = CONTROL_TEXT_FONT;
        // Bold and about one eighth larger, with integer division: size 12 gives 12 + 1 = 13, size
        // 16 gives 18, and any size below 8 gives no increase.
        WINDOW_TITLE_FONT =
            new FontUIResource(CONTROL_TEXT_FONT.deriveFont(
                Font.BOLD,
                fontSize + (fontSize / 8)));

        SUB_TEXT_FONT = CONTROL_TEXT_FONT;

        // The tab font is not part of the Alloy font theme. It reaches tabs only through the
        // "TabbedPane.font" component default.
        TAB_TEXT_FONT = MENU_TEXT_FONT;

        // The getters read the instance fields on each call, not copies taken here.
        AlloyFontTheme alloyFontTheme = new AlloyFontTheme() {

            @Override
            public FontUIResource getControlTextFont() {
                return CONTROL_TEXT_FONT;
            }

            @Override
            public FontUIResource getSystemTextFont() {
                return SYSTEM_TEXT_FONT;
            }

            @Override
            public FontUIResource getUserTextFont() {
                return USER_TEXT_FONT;
            }

            @Override
            public FontUIResource getMenuTextFont() {
                return MENU_TEXT_FONT;
            }

            @Override
            public FontUIResource getWindowTitleFont() {
                return WINDOW_TITLE_FONT;
            }

            @Override
            public FontUIResource getSubTextFont() {
                return SUB_TEXT_FONT;
            }

        };

        // All Alloy colours except selection, rollover and highlight share BACKGROUND_COLOR, so
        // changing that one constant retints most of the theme.
        AlloyTheme theme =
            CustomThemeFactory.createTheme(ALLOY_CONTRAST_COLOR,
                ALLOY_STANDARD_COLOR,
                ALLOY_ARROW_BUTTON_COLOR,
                ALLOY_FRAME_COLOR,
                ALLOY_DESKTOP_COLOR,
                ALLOY_SELECTION_COLOR,
                ALLOY_ROLLOVER_COLOR,
                ALLOY_HIGHLIGHT_COLOR,
                alloyFontTheme);

        setTheme(theme, false);

    }

    /**
     * @see javax.swing.LookAndFeel#getDescription()
     */
    public String getDescription() {
        return "The default Avid Look and Feel";
    }

    /**
     * @see javax.swing.LookAndFeel#getID()
     */
    public String getID() {
        return "Avid";
    }

    /**
     * @see javax.swing.LookAndFeel#getName()
     */
    public String getName() {
        return "Avid Default";
    }

    protected void initClassDefaults(UIDefaults aTable) {
        super.initClassDefaults(aTable);
        // Uses the runtime class, so a subclass in another package would resolve these UI class
        // names in its own package.
        final String strAvidPackageName = getClass().getPackage().getName()
            + '.';
        // Alternating key/value pairs, so the array length must stay even. Every value is a class
        // name except the ShadedTexture entry, which is a URL.
        Object[] uiDefaults =
            new Object[] {
                "ScrollBarUI", strAvidPackageName + "AvidScrollBarUI",
                "ComboBoxUI", strAvidPackageName + "AvidComboBoxUI",
                "SplitPaneUI", strAvidPackageName + "AvidSplitPaneUI",
                "ToolBarUI", strAvidPackageName + "AvidToolBarUI",
                "TabbedPaneUI", strAvidPackageName + "AvidTabbedPaneUI",
                "ShadedTexture.Border.TextureImageURL",
                createURL("ShadedTexture.gif"), "TableHeaderUI",
                strAvidPackageName + "AvidTableHeaderUI", "RadioButtonUI",
                strAvidPackageName + "AvidRadioButtonUI", "CheckBoxUI",
                strAvidPackageName + "AvidCheckBoxUI", "ButtonUI",
                strAvidPackageName + "AvidButtonUI", "RootPaneUI",
                strAvidPackageName + "AvidRootPaneUI" };

        // UIDefaults.putDefaults removes a key whose value is null, so a missing ShadedTexture.gif
        // drops that entry instead of storing null.
        aTable.putDefaults(uiDefaults);
    }

    protected void initComponentDefaults(UIDefaults table) {
        super.initComponentDefaults(table);
        // Alternating key/value pairs. The icons are lazy values, and "TabbedPane.font" depends on
        // TAB_TEXT_FONT having been set by the constructor.
        Object[] defaults =
            {
                "Tree.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "Table.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "List.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "ComboBox.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "TextField.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "TextArea.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "TextPane.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "EditorPane.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "Preview.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "FormattedTextField.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "PasswordField.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "Menu.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "MenuItem.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "RadioButtonMenuItem.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "CheckBoxMenuItem.selectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "Menu.acceleratorSelectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "MenuItem.acceleratorSelectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "RadioButtonMenuItem.acceleratorSelectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "CheckBoxMenuItem.acceleratorSelectionForeground",
                ALLOY_SELECTION_FOREGROUND,
                "ToolTip.foreground", Color.WHITE,
                "TabbedPane.background", TAB_BACKGROUND_COLOR,
                "TabbedPane.font", TAB_TEXT_FONT,
                "TabbedPane.selected", TAB_SELECTED_COLOR,
                "Table.ledgerColor", LEDGER_BLUE_COLOR, "Table.gridColor",
                THREED_HIGHLIGHT_COLOR, "Tree.hash",
                THREED_HIGHLIGHT_COLOR,

                "Tree.collapsedIcon", createIcon("tree_collapsed.png"),
                "Tree.expandedIcon", createIcon("tree_expanded.png"),

                "RadioButton.selectedIcon", createIcon("check_small.png"),
                "RadioButton.rolloverIcon", createIcon("check_small_over.png"),

                "CheckBox.selectedIcon", createIcon("checkbox_small.png"),
                "CheckBox.rolloverIcon",
                createIcon("checkbox_small_over.png"),

                "CollapsiblePanel.background", new Color(193, 182, 182),

                "AvidComboBox.iconButtonDown",
                createIcon("ComboBoxButtonDown.png"),
                "AvidComboBox.iconButtonDownPressed",
                createIcon("ComboBoxButtonDownPressed.png"),
                "AvidComboBox.iconButtonUp",
                createIcon("ComboBoxButtonUp.png"),

                "AvidSplitPane.iconGripVertical",
                createIcon("SplitPaneDividerVerticalGrip.png"),
                "AvidSplitPane.iconGripHorizontal",
                createIcon("SplitPaneDividerHorizontalGrip.png"),
                "AvidSplitPane.iconDividerLeft",
                createIcon("SplitPaneDividerLeftButton.png"),
                "AvidSplitPane.iconDividerRight",
                createIcon("SplitPaneDividerRightButton.png"),
                "AvidSplitPane.iconDividerUp",
                createIcon("SplitPaneDividerUpButton.png"),
                "AvidSplitPane.iconDividerDown",
                createIcon("SplitPaneDividerDownButton.png"),

                "AvidScrollbar.iconButtonDown",
                createIcon("ScrollBarButtonDown.png"),
                "AvidScrollbar.iconButtonDownPressed",
                createIcon("ScrollBarButtonDownPressed.png"),

                "AvidScrollbar.iconButtonLeft",
                createIcon("ScrollBarButtonLeft.png"),
                "AvidScrollbar.iconButtonLeftPressed",
                createIcon("ScrollBarButtonLeftPressed.png"),

                "AvidScrollbar.iconButtonRight",
                createIcon("ScrollBarButtonRight.png"),
                "AvidScrollbar.iconButtonRightPressed",
                createIcon("ScrollBarButtonRightPressed.png"),

                "AvidScrollbar.iconButtonUp",
                createIcon("ScrollBarButtonUp.png"),
                "AvidScrollbar.iconButtonUpPressed",
                createIcon("ScrollBarButtonUpPressed.png"),

                "AvidScrollbar.iconTrackHorizontal",
                createIcon("ScrollBarTrackHorizontal.png"),
                "AvidScrollbar.iconTrackVertical",
                createIcon("ScrollBarTrackVertical.png"),

                "AvidScrollbar.iconThumbBottom",
                createIcon("ScrollBarThumbBottom.png"),
                "AvidScrollbar.iconThumbBottomPressed",
                createIcon("ScrollBarThumbBottomPressed.png"),

                "AvidScrollbar.iconThumbHorizontal",
                createIcon("ScrollBarThumbHorizontal.png"),
                "AvidScrollbar.iconThumbHorizontalPressed",
                createIcon("ScrollBarThumbHorizontalPressed.png"),

                "AvidScrollbar.iconThumbHorizontalGrip",
                createIcon("ScrollBarThumbHorizontalGrip.png"),
                "AvidScrollbar.iconThumbHorizontalGripPressed",
                createIcon("ScrollBarThumbHorizontalGripPressed.png"),

                "AvidScrollbar.iconThumbLeft",
                createIcon("ScrollBarThumbLeft.png"),
                "AvidScrollbar.iconThumbLeftPressed",
                createIcon("ScrollBarThumbLeftPressed.png"),

                "AvidScrollbar.iconThumbRight",
                createIcon("ScrollBarThumbRight.png"),
                "AvidScrollbar.iconThumbRightPressed",
                createIcon("ScrollBarThumbRightPressed.png"),

                "AvidScrollbar.iconThumbTop",
                createIcon("ScrollBarThumbTop.png"),
                "AvidScrollbar.iconThumbTopPressed",
                createIcon("ScrollBarThumbTopPressed.png"),

                "AvidScrollbar.iconThumbVertical",
                createIcon("ScrollBarThumbVertical.png"),
                "AvidScrollbar.iconThumbVerticalPressed",
                createIcon("ScrollBarThumbVerticalPressed.png"),

                "AvidScrollbar.iconThumbVerticalGrip",
                createIcon("ScrollBarThumbVerticalGrip.png"),
                "AvidScrollbar.iconThumbVerticalGripPressed",
                createIcon("ScrollBarThumbVerticalGripPressed.png"), };
        // Entries here replace the values the superclass put under the same keys.
        table.putDefaults(defaults);
    }

    /**
     * Iterate through the given key list and apply the Mapper to the
     * associated InputMaps.
     * 
     * @param aTable
     *            The UIDefaults to be modified
     * @param strKeys
     *            The keys that denote InputMaps within the table.
     * @param aMapper
     *            The Mapper that shall map keystrokes
     */
    protected void remapKeystrokeBindings(final UIDefaults aTable,
        final String[] strKeys,
        final KeyStrokeMapper aMapper) {
        // Each key must name an InputMap in the table. A missing entry or a value of another type
        // throws before that key is remapped.
        for (String key : strKeys) {
            final InputMap oldInputMap = (InputMap) aTable.get(key);
            // allKeys also returns bindings inherited from parent maps. The rebuilt map has no
            // parent, so those bindings are copied into it directly.
            final KeyStroke[] oldKeyStrokes = oldInputMap.allKeys();
            final InputMap inputMap = new InputMapUIResource();
            for (KeyStroke aKeyStroke : oldKeyStrokes) {
                final Object oldBinding = oldInputMap.get(aKeyStroke);
                // Strokes with no mapping for their action keep their original stroke.
                final KeyStroke newKeyStroke =
                    aMapper.getKeyStroke(oldBinding, aKeyStroke);
                // A remapped stroke replaces the old one, so the old stroke is no longer bound in
                // the new map. If two strokes end up the same, the one put last wins.
                inputMap.put(newKeyStroke, oldBinding);
            }
            // Marked as a UIResource like the map it replaces, so components treat it as installed
            // by the look and feel.
            aTable.put(key, inputMap);
        }
    }

    /**
     * Mapping for Keystrokes to be substituted for other Keystrokes, for a
     * certain key as desscribed into <code>putMapping</code> and
     * <code>getKeyStroke</code>.
     * 
     */
    protected static class KeyStrokeMapper {
        /** The mapping as a two-level map - old key stroke to binding to new key stroke */
        private final Map<KeyStroke, Map<Object, KeyStroke>> oldKeyStrokeMap;

        /**
         * Constructor.
         */
        public KeyStrokeMapper() {
            super();

            // Keyed first by old stroke, then by action. The same stroke can therefore map
            // differently per action, for example ctrl C to meta C only for "copy".
            oldKeyStrokeMap = new HashMap<KeyStroke, Map<Object, KeyStroke>>();
        }

        /**
         * Add a pair of old key stroke to new key stroke. Overrides a previous
         * mapping with the very key stroke and binding.
         * 
         * @param aBinding
         *            The key to the binding
         * @param aOldKeyStroke
         *            The old key stroke to be mapped to the new key stroke
         * @param aNewKeyStroke
         *            The new key stroke
         */
        public void putMapping(Object aBinding,
            String aOldKeyStroke,
            String aNewKeyStroke) {
            // KeyStroke.getKeyStroke returns null for a string it cannot parse. An unparsable new
            // stroke leaves the old stroke in place, because getKeyStroke treats a null result as
            // unmapped.
            putMapping(
                aBinding,
                KeyStroke.getKeyStroke(aOldKeyStroke),
                KeyStroke.getKeyStroke(aNewKeyStroke));
        }

        /**
         * Add a pair of old key stroke to new key stroke. Overrides a previous
         * mapping with the very key stroke and binding.
         * 
         * @param aBinding
         *            The key to the binding
         * @param aOldKeyStroke
         *            The old key stroke to be mapped to the new key stroke
         * @param aNewKeyStroke
         *            The new key stroke
         */
        public void putMapping(Object aBinding,
            KeyStroke aOldKeyStroke,
            KeyStroke aNewKeyStroke) {
            // The per-stroke map is created only when the first mapping is added for that stroke.
            Map<Object, KeyStroke> bindings = getNewKeyStrokeMap(aOldKeyStroke);
            if (bindings == null) {
                bindings = new HashMap<Object, KeyStroke>();
                oldKeyStrokeMap.put(aOldKeyStroke, bindings);
            }
            // A second mapping for the same stroke and action replaces the first.
            bindings.put(aBinding, aNewKeyStroke);
        }

        /**
         * Get the new key stroke. If no new key stroke can be found, return the
         * old key stroke (e.g. unmapped keys).
         * 
         * @param aBinding
         *            The key to the binding determining whether to do the
         *            mapping
         * @param aOldKeyStroke
         *            Determines the old key stroke
         * 
         * @return Either the mapped key stroke, the old key stroke which also
         *         has been passed here.
         */
        public KeyStroke getKeyStroke(Object aBinding, KeyStroke aOldKeyStroke) {
            Map<Object, KeyStroke> bindings = getNewKeyStrokeMap(aOldKeyStroke);
            if (bindings == null) {
                // No mapping for this stroke under any action: keep it.
                return aOldKeyStroke;
            }
            KeyStroke aKeyStroke = bindings.get(aBinding);
            // This stroke is mapped, but for other actions only: keep it.
            return aKeyStroke != null ? aKeyStroke : aOldKeyStroke;
        }

        /**
         * Get the map. Returns null if no mapped key strokes are maintained, so
         * we don't create new entries in <code>KeyStrokeMapper</code> to
         * buffer "not yet requested" keys.
         * 
         * @param aOldKeyStroke
         *            Specifies the key stroke which the map is for
         * 
         * @return The map for aOldKeyStroke, null if no one was defined
         */
        private Map<Object, KeyStroke> getNewKeyStrokeMap(KeyStroke aOldKeyStroke) {
            // Lookup only. Unmapped strokes never add entries.
            return oldKeyStrokeMap.get(aOldKeyStroke);
        }
    }

    /**
     * Resolved relative to this class's package, so "ShadedTexture.gif" becomes
     * com/dratetro/plaf/icons/ShadedTexture.gif. Returns null if the resource is absent.
     */
    static URL createURL(String strPath) {
        return AvidLookAndFeel.class.getResource(ICONS_DIR + strPath);
    }

    // Lazily loads an icon from the icons directory
    static Object createIcon(final String strPath) {
        // The image is loaded only when the default is first looked up, not when the defaults are
        // installed.
        return new UIDefaults.LazyValue() {
            public Object createValue(UIDefaults table) {
                final java.net.URL urlIcon = createURL(strPath);
                if (urlIcon != null) {
                    return new ImageIcon(urlIcon);
                }
                // A missing icon fails at lookup time, where the key is read, not when the look
                // and feel is installed.
                throw new IllegalArgumentException("Icon " + strPath
                    + " not found");
            }
        };

    }

}

// eof
