package com.dratetro.workgroup.ui.components;

import java.awt.Graphics;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Custom Swing toggle button that paints the tree's expand/collapse icon.
 */
public final class ExpandCollapseButton extends JToggleButton
{
    private static final long serialVersionUID = 1L;

    //
    // Fields
    //

    /**
     * The expanded icon.
     */
    private Icon m_expandedIcon;

    /**
     * The collapsed icon.
     */
    private Icon m_collapsedIcon;

    //
    // Methods
    //

    /**
     * Constructor
     */
    public ExpandCollapseButton()
    {
        super();
        setupCollapsedandExpandedIcons();
        // Starts selected, so the expanded icon is painted first.
        setSelected(true);
    }

    public ExpandCollapseButton(Action action)
    {
        this();
        setAction(action);
    }

    /**
     * Initialise this component with the correct collapsed and expanded icons.
     */
    private void setupCollapsedandExpandedIcons()
    {
        // Retrieve collapsed and expanded icons from BasicTreeUI
        BasicTreeUI ui = (BasicTreeUI) (new JTree(new DefaultTreeModel(new DefaultMutableTreeNode("")))).getUI();
        // A throwaway JTree supplies the current look and feel's tree icons. The cast assumes its
        // UI is a BasicTreeUI.
        if (ui != null)
        {
            m_collapsedIcon = ui.getCollapsedIcon();
            m_expandedIcon = ui.getExpandedIcon();
        }

        // Use an expanded icon, if one exists
        if (m_expandedIcon != null)
        {
            // The button is sized exactly to an icon. The expanded icon wins; the collapsed one is
            // used only when no expanded icon exists.
            UIUtils.setAbsoluteSize(this, m_expandedIcon.getIconWidth(), m_expandedIcon.getIconHeight());
        }
        else if (m_collapsedIcon != null)
        {
            // Else use a collapsed icon
            UIUtils.setAbsoluteSize(this, m_collapsedIcon.getIconWidth(), m_collapsedIcon.getIconHeight());
        }
    }

    /**
     * Also runs from inside the superclass constructor and on every look-and-feel change, so the
     * icons and size follow the current look.
     */
    @Override
    public void updateUI()
    {
        super.updateUI();
        setupCollapsedandExpandedIcons();
    }

    /**
     * Replaces all default painting: no text, border or focus mark is drawn. If both icons are
     * null, nothing is painted.
     */
    @Override
    public void paint(Graphics g)
    {
        // Paint an expanded icon if there is one and the button is selected
        if ((m_expandedIcon != null) && (isSelected()))
        {
            m_expandedIcon.paintIcon(this, g, 0, 0);
        }
        else
        {
            // otherwise paint a collapsed icon as long as there is one
            if (m_collapsedIcon != null)
            {
                m_collapsedIcon.paintIcon(this, g, 0, 0);
            }
        }
    }

    // The following methods are accessibility related

    @Override
    public AccessibleContext getAccessibleContext()
    {
        // Created lazily and kept, and reports the toggle-button role.
        if (accessibleContext == null)
        {
            accessibleContext = new AccessibleExpandCollapseButton();
        }
        return accessibleContext;
    }

    protected class AccessibleExpandCollapseButton extends AccessibleJToggleButton
    {
        private static final long serialVersionUID = 1L;

        protected AccessibleExpandCollapseButton()
        {
            super();
        }

        @Override
        public AccessibleRole getAccessibleRole()
        {
            return AccessibleRole.TOGGLE_BUTTON;
        }
    }
}
