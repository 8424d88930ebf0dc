/*
 * Wraps a component under a header row of an optional icon, a CollapseButton and a bold title, and
 * shows or hides that component by rebuilding its own BorderLayout contents. collapse and expand
 * each clear the panel, re-add the header (alone in the center when collapsed, at the top above
 * the component when expanded), revalidate, and then notify listeners in the order they were
 * added. The constructor builds the header once and calls one of the two, so listeners registered
 * afterwards never hear of the initial state.
 */
package com.dratetro.workgroup.ui.components;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class CollapsiblePanel2 extends JPanel implements ICollapsible
{

    public interface IListener
    {
        void collapsed();
        void expanded();
    }

    private static final long serialVersionUID = 1L;

    private boolean m_collapsed = false;
    private final JPanel m_headerPanel = new JPanel();
    private final JPanel m_icon;
    private final Component m_component;
    /**
     * Duplicates are allowed, so a listener added twice is notified twice; removeListener drops
     * only its first occurrence.
     */
    private final List<IListener> m_listeners = new ArrayList<IListener>();

    public CollapsiblePanel2(boolean collapsed, @CheckForNull JPanel icon, @NonNull String title, @NonNull Component component)
    {
        if (title == null)
        {
            throw new NullPointerException("The title cannot me null");
        }
        if (component == null)
        {
            throw new NullPointerException("The contained component cannot be null.");
        }

        m_collapsed = collapsed;
        m_icon = icon;
        m_component = component;
        this.setLayout(new BorderLayout());

        // The header color comes from this look-and-feel key; if none is defined, a darker shade
        // of this panel's background is used.
        Color backColor = UIManager.getLookAndFeelDefaults().getColor("CollapsiblePanel.background");
        if (null == backColor)
        {
            backColor = getBackground().darker();
        }
        m_headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        if (icon != null)
        {
            icon.setBackground(backColor);
            m_headerPanel.add(icon);
        }
        final CollapseButton collapseButton = new CollapseButton(this);
        collapseButton.setName("collapseButton");
        m_headerPanel.add(collapseButton);
        final JLabel label = new JLabel(title);
        final Font font = label.getFont();
        label.setFont(font.deriveFont(Font.BOLD));
        m_headerPanel.add(label);
        m_headerPanel.setBackground(backColor);
        // Builds the initial layout; m_collapsed was already set above and is set again here.
        if (collapsed)
            this.collapse();
        else
            this.expand();
    }

    @Override
    public void collapse()
    {
        // Hidden while the contents are rebuilt and shown again after revalidate, so the emptied
        // panel is not displayed.
        setVisible(false);

        m_collapsed = true;
        removeAll();
        this.add(m_headerPanel, BorderLayout.CENTER);
        revalidate();

        setVisible(true);
        for (final IListener l : m_listeners)
            l.collapsed();
    }

    @Override
    public void expand()
    {
        setVisible(false);

        m_collapsed = false;
        removeAll();
        // The header moves from the center to the top so the center is free for the component.
        this.add(m_headerPanel, BorderLayout.NORTH);
        this.add(m_component, BorderLayout.CENTER);
        revalidate();

        setVisible(true);
        for (final IListener l : m_listeners)
            l.expanded();
    }

    @Override
    public boolean isCollapsed()
    {
        return m_collapsed;
    }

    @NonNull
    protected Component getComponent()
    {
        return m_component;
    }

    @CheckForNull
    public JPanel getIcon()
    {
        return m_icon;
    }

    public void addListener(@NonNull IListener l)
    {
        m_listeners.add(l);
    }

    public void removeListener(@NonNull IListener l)
    {
        m_listeners.remove(l);
    }

}
