package com.dratetro.plaf;

import com.dratetro.plaf.border.GradientBackgroundBorder;
import com.incors.plaf.alloy.AlloyTabbedPaneUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/**
 * Alloy tabbed pane UI that watches the component tree under a JTabbedPane and sets descendants'
 * opacity and background so tab content shows the tab pane's look.
 */
public class AvidTabbedPaneUI extends AlloyTabbedPaneUI {

    public static ComponentUI createUI(JComponent comp) {
        return new AvidTabbedPaneUI();
    }

    /**
     * Filters are built lazily, once, and shared by every tab pane. Rules added later through the
     * static methods apply to all of them.
     */
    private static ClassFilter opacityFilter = null;
    private static ClassFilter backgroundFilter = null;
    private static Color bgColor;

    /**
     * Accepts any Component except the listed classes. Rules are checked last to first, so these
     * rejects override the initial accept of Component.
     */
    private static ClassFilter getBackgroundFilter() {
        if (backgroundFilter == null) {
            backgroundFilter = new ClassFilter(Component.class);
            backgroundFilter.reject(JTable.class);
            backgroundFilter.reject(JTableHeader.class);
            backgroundFilter.reject(JScrollBar.class);
            backgroundFilter.reject(JButton.class);
            backgroundFilter.reject(JToggleButton.class);
            backgroundFilter.reject(JTabbedPane.class);
            backgroundFilter.reject(JTextComponent.class);
            backgroundFilter.reject(JLabel.class);
        }
        return backgroundFilter;
    }

    @Override
    public void installUI(final JComponent c) {
        super.installUI(c);
        // Only a JTabbedPane gets the listener. Only components added after installation are
        // processed; children already present are left untouched.
        if (c instanceof JTabbedPane) {
            checkOpacity(c);
        }
    }


    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        // A tab's component can set the client property "FixTabWitdh" to force the tab width. The
        // value must be an Integer, or the cast throws.
        if (tabPane.getComponentAt(tabIndex) instanceof JComponent) {
            Object maxWidth = ((JComponent) tabPane.getComponentAt(tabIndex)).getClientProperty("FixTabWitdh");
            if (maxWidth != null) {
                return (Integer) maxWidth;
            }
        }
        return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
    }

    /**
     * Accepts JComponents except the listed classes. A JScrollPane passes only if its view is a
     * JComponent other than a JTable. An empty scroll pane (null view) matches no rule and is
     * rejected.
     */
    private static ClassFilter getOpacityFilter() {
        if (opacityFilter == null) {
            ClassFilter scrollPaneViewFilter = new ClassFilter();
            scrollPaneViewFilter.accept(JComponent.class);
            scrollPaneViewFilter.reject(JTable.class);

            opacityFilter = new ScrollPaneFilter(scrollPaneViewFilter, JComponent.class);
            opacityFilter.reject(JTable.class);
            opacityFilter.reject(JTableHeader.class);
            opacityFilter.reject(JScrollBar.class);
            opacityFilter.reject(JTextComponent.class);
            opacityFilter.reject(JTree.class);
            opacityFilter.reject(JList.class);
            opacityFilter.reject(JLabel.class);
        }
        return opacityFilter;
    }

    /**
     * Appends a reject rule that overrides earlier accepts. Components already processed are not
     * revisited.
     */
    public static void addRejectedOpacityFilterClass(Class<? extends Component> aClass) {
        getOpacityFilter().reject(aClass);
    }

    public static void addRejectedBackgroundFilterClass(Class<? extends Component> aClass) {
        getBackgroundFilter().reject(aClass);
    }

    /**
     * Requires "TabbedPane.selected" to be defined, or this throws NullPointerException. Copying
     * the RGB drops alpha and yields a plain Color rather than a UIResource. The value is cached
     * for the life of the class, so later look-and-feel changes are not picked up.
     */
    private static Color getDefaultBackground() {
        if (bgColor == null) {
            Color selectedColor = UIManager.getColor("TabbedPane.selected");
            bgColor = new Color(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue());
        }
        return bgColor;
    }

    private static void checkOpacity(JComponent comp) {
        comp.addContainerListener(new OpacityContainerListener());
    }

    /**
     * Direct tab children get opaque painting, and non-viewport JComponents get a gradient border
     * that replaces any existing border. Deeper accepted components get the fixed default colour.
     */
    private static void setBackground(Component comp) {
        if (comp.getParent() instanceof JTabbedPane) {
            // for every component on the tab that does not inherit its
            // background color: make it opaque with nice gradient bg
            if (comp instanceof JViewport) {
                // JScrollPane: hack for top/left border:
                // the viewport has no border to paint in, but
                // it is drawn in the same background as the scrollpane
                ((JComponent) comp).setOpaque(true);
            } else if (comp instanceof JComponent) {
                ((JComponent) comp).setOpaque(true);
                ((JComponent) comp).setBorder(new GradientBackgroundBorder(SwingConstants.TOP, UIManager.getColor("TabbedPane.selected"), UIManager.getColor("Panel.background")));
            }

            // A null background makes the component inherit the tab pane's background.
            if (getBackgroundFilter().accept(comp)) {
                comp.setBackground(null);
            }
        } else {
            if (getBackgroundFilter().accept(comp)) {
                comp.setBackground(getDefaultBackground());
            }
        }
    }

    /**
     * Only ever clears opacity. A component the filter rejects keeps its current setting.
     */
    private static void setOpacity(Component comp) {
        if (comp instanceof JComponent && getOpacityFilter().accept(comp)) {
            ((JComponent) comp).setOpaque(false);
        }
    }

    /**
     * Background is adjusted for every child. Descent and opacity changes happen only for children
     * the opacity filter accepts, so a rejected subtree (e.g. a JTable) is neither walked nor
     * watched. The same listener instance is attached at every level.
     */
    private static void addOpacityHandler(Container container, OpacityContainerListener listener) {
        Component[] comps = container.getComponents();
        for (Component child : comps) {
            // just set background correct, no matter if given component will be on a tab
            setBackground(child);
            if (getOpacityFilter().accept(child)) {
                if (child instanceof Container) {
                    addOpacityHandler((Container) child, listener);
                }
                setOpacity(child);
            }
        }
        container.addContainerListener(listener);
    }

    private static void removeOpacityHandler(Container container, OpacityContainerListener listener) {
        for (Component child : container.getComponents()) {
            if (child instanceof Container) {
                removeOpacityHandler((Container) child, listener);
            }
        }
        container.removeContainerListener(listener);
    }

    private static class OpacityContainerListener implements ContainerListener {
        public void componentAdded(ContainerEvent e) {
            final Component child = e.getChild();

            // Unlike the initial walk, a newly added child is descended into whether or not the
            // opacity filter accepts it.
            setBackground(child);
            setOpacity(child);
            if (child instanceof Container) {
                addOpacityHandler((Container) child, this);
            }
        }

        /**
         * The removed child and all of its descendants lose the listener.
         */
        public void componentRemoved(ContainerEvent e) {
            final Component child = e.getChild();
            if (child instanceof Container) {
                removeOpacityHandler((Container) child, this);
            }
        }
    }

    /**
     * A ClassFilter whose own rules decide first; a JScrollPane must additionally have a view
     * accepted by the second filter.
     */
    private static class ScrollPaneFilter extends ClassFilter {
        private ClassFilter scrollPaneFilter;

        public ScrollPaneFilter(ClassFilter scrollPaneFilter) {
            this(scrollPaneFilter, null);
        }

        public ScrollPaneFilter(ClassFilter scrollPaneFilter, Class<? extends Component> cls) {
            super(cls);
            this.scrollPaneFilter = scrollPaneFilter;
        }

        @Override
        public boolean accept(Component obj) {
            // first, see if we default-accept obj
            if (super.accept(obj)) {
                // we must also filter-accept the view if obj is a JScrollPane
                if (scrollPaneFilter != null && obj instanceof JScrollPane) {
                    Component view = ((JScrollPane) obj).getViewport().getView();
                    return scrollPaneFilter.accept(view);
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * A filter for a specific JComponent class. Objects of this class accept or reject objects by checking against assigned rules.
     */
    private static class ClassFilter {
        /**
         * Rules in insertion order. Later rules take precedence over earlier ones.
         */
        private java.util.List<FilterRule> filters;

        /**
         * Starts without rules, so no object is accepted until rules are added
         */
        public ClassFilter() {
            filters = new ArrayList<FilterRule>();
        }

        /**
         * Accept only the specified Class
         *
         * @param cls the Class to accept initially
         */
        public ClassFilter(Class<? extends Component> cls) {
            this();
            if (cls != null) {
                accept(cls);
            }
        }

        /**
         * Checks, if the given object is accepted by this filter. <br>
         * The specified rules will be applied from the last to the first. The first match is relevant.
         *
         * @param obj the object to check
         *
         * @return true if the first matching rule accepts <code>obj</code>, otherwise false
         */
        public boolean accept(Component obj) {
            ListIterator<FilterRule> iter = filters.listIterator(filters.size());
            while (iter.hasPrevious()) {
                FilterRule p = iter.previous();
                Class<? extends Component> cls = p.getFilterClass();
                boolean accept = p.isAccept();
                if (cls.isInstance(obj)) {
                    return accept;
                }
            }
            // No rule matched. This includes a null obj, since isInstance(null) is false.
            return false;
        }

        /**
         * Adds a rule to this filter. The specified class will be accepted by this filter.
         *
         * @param cls The class to accept.
         */
        public void accept(Class<? extends Component> cls) {
            addFilterRule(cls, true);
        }

        /**
         * Adds a rule to this filter. The specified class will be rejected by this filter.
         *
         * @param cls The class to reject.
         */
        public void reject(Class<? extends Component> cls) {
            addFilterRule(cls, false);
        }

        protected void addFilterRule(Class<? extends Component> cls, boolean accept) {
            // Checked here because accept() would otherwise fail later on cls.isInstance.
            if (cls == null) {
                throw new NullPointerException();
            }
            filters.add(new FilterRule(cls, accept));
        }

        private static class FilterRule {
            private final Class<? extends Component> cls;
            private final boolean accept;

            public FilterRule(Class<? extends Component> cls, boolean accept) {
                this.cls = cls;
                this.accept = accept;
            }

            public Class<? extends Component> getFilterClass() {
                return cls;
            }

            public boolean isAccept() {
                return accept;
            }
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append(getClass().getName());
            s.append(" [");
            s.append("filters=[");
            for (int i = 0; i < filters.size(); ++i) {
                if (i != 0) {
                    s.append(", ");
                }
                FilterRule p = filters.get(i);
                String className = p.getFilterClass().getName();
                boolean accept = p.isAccept();
                if (accept) {
                    s.append("accept: ");
                } else {
                    s.append("reject: ");
                }
                s.append(className);
            }
            s.append("]");
            s.append("]");
            return s.toString();
        }
    }
}
