package com.dratetro.workgroup.ui.components;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * A button meant to collapse and expand an {@link ICollapsible} block.
 * 
 */
public class CollapseButton extends JComponent
{


    private static final long serialVersionUID = 1L;
    // -----------------
    // Static Attributes
    // -----------------
    /**
     * Resource for the collapse icon.
     */
    public static final String COLLAPSE_ICON = "resources/CollapseIcon.png";

    /**
     * Resource for the expand icon.
     */
    public static final String EXPAND_ICON = "resources/ExpandIcon.png";

    // ---------------
    // Member Fields
    // ---------------
    /**
     * The target collapsible.
     */
    private final ICollapsible m_collapsible;

    /**
     * The icon when the block is collapsed.
     */
    private Icon m_collapsedIcon;

    /**
     * The icon when the block is expanded.
     */
    private Icon m_expandedIcon;

    // ---------------
    // Methods
    // ---------------
    /**
     * Creates a new instance and associates it to the given collapsible.
     * 
     * @param collapsible the {@link ICollapsible} that this will manage.
     */
    public CollapseButton(final ICollapsible collapsible)
    {
        // The collapsible is read on every click and paint. A null argument fails at the first
        // paint.
        m_collapsible = collapsible;
        setBorder(new EmptyBorder(0, 0, 0, 0));
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent event)
            {
                // The button holds no state of its own. It toggles whatever the collapsible
                // reports.
                if (m_collapsible.isCollapsed())
                {
                    m_collapsible.expand();
                }
                else
                {
                    m_collapsible.collapse();
                }
            }
        });
        setupIcons();
    }

    /**
     * Loads the icons
     */
    private void setupIcons()
    {
        // The icons are crossed on purpose: a collapsed block shows the expand icon, and an
        // expanded one shows the collapse icon.
        m_collapsedIcon = createIcon(EXPAND_ICON);
        m_expandedIcon = createIcon(COLLAPSE_ICON);
    }

/**
     * Creates an icon out of the given path.  If the icon is not found - an empty image will be created, always
     * returning an {@link Icon}.
     * 
     * @param path the icon path
     * @return the created icon
     */
    private static @NonNull Icon createIcon(final String path)
    {
        // The path is relative to this class's package, so the icons live in its resources
        // subfolder.
        final URL imageResource = CollapseButton.class.getResource(path);
        if (imageResource != null)
        {
            return new ImageIcon(imageResource);
        }
        else
        {
            // A missing resource yields an empty icon, so paint and getPreferredSize never see
            // null.
            return new ImageIcon();
        }
    }



    @Override public void updateUI()
    {
        // The icons are reloaded after each look-and-feel change.
        super.updateUI();

        // Get an updated set of icons.
        setupIcons();
    }

    /**
     * paint is replaced entirely, so no border or children are drawn. Only the state icon is
     * drawn, at the origin.
     */
    @Override public void paint(final Graphics graphics)
    {
        if (m_collapsible.isCollapsed())
        {
            m_collapsedIcon.paintIcon(this, graphics, 0, 0);
        }
        else
        {
            m_expandedIcon.paintIcon(this, graphics, 0, 0);
        }
    }

    @Override public Dimension getPreferredSize()
    {
        // The size comes from the collapsed icon alone, so both icons are assumed to be the same
        // size.
        return new Dimension(m_collapsedIcon.getIconWidth(), m_collapsedIcon.getIconHeight());
    }

}
