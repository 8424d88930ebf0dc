package com.dratetro.workgroup.framework.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays components out in paragraphs (rows). A component added with NEW_PARAGRAPH starts a row and
 * sits in a label column as wide as the widest such component; the following components of the row
 * flow to its right at their preferred widths, and those added with STRETCH_H share the width left.
 */
public class ParagraphLayout implements LayoutManager2
{
    public static final Integer NEW_PARAGRAPH = Integer.valueOf(1);
    public static final Integer STRETCH_H = Integer.valueOf(2);

    private final int m_hGap = 5;
    private final int m_vGap = 5;
    private final Map<Component, Object> m_constraints = new HashMap<Component, Object>();

    public void addLayoutComponent(Component comp, Object constraints)
    {
        m_constraints.put(comp, constraints);
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
        m_constraints.remove(comp);
    }

    private List<List<Component>> rows(Container parent)
    {
        List<List<Component>> rows = new ArrayList<List<Component>>();
        List<Component> row = null;
        for (Component c : parent.getComponents())
        {
            if (!c.isVisible()) continue;
            if (row == null || NEW_PARAGRAPH.equals(m_constraints.get(c)))
            {
                row = new ArrayList<Component>();
                rows.add(row);
            }
            row.add(c);
        }
        return rows;
    }

    private int labelWidth(List<List<Component>> rows, boolean preferred)
    {
        int w = 0;
        for (List<Component> row : rows)
        {
            Component first = row.get(0);
            if (NEW_PARAGRAPH.equals(m_constraints.get(first)))
                w = Math.max(w, size(first, preferred).width);
        }
        return w;
    }

    private static Dimension size(Component c, boolean preferred)
    {
        return preferred ? c.getPreferredSize() : c.getMinimumSize();
    }

    private Dimension layoutSize(Container parent, boolean preferred)
    {
        List<List<Component>> rows = rows(parent);
        int labelWidth = labelWidth(rows, preferred);
        int width = 0, height = 0;
        for (List<Component> row : rows)
        {
            int w = 0, h = 0;
            for (int i = 0; i < row.size(); i++)
            {
                Component c = row.get(i);
                Dimension d = size(c, preferred);
                boolean label = i == 0 && NEW_PARAGRAPH.equals(m_constraints.get(c));
                w += (label ? labelWidth : d.width) + (i > 0 ? m_hGap : 0);
                h = Math.max(h, d.height);
            }
            width = Math.max(width, w);
            height += h + (height > 0 ? m_vGap : 0);
        }
        Insets in = parent.getInsets();
        return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return layoutSize(parent, false);
    }

    public Dimension maximumLayoutSize(Container target)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        List<List<Component>> rows = rows(parent);
        int labelWidth = labelWidth(rows, true);
        int available = parent.getWidth() - in.left - in.right;
        int y = in.top;
        for (List<Component> row : rows)
        {
            int used = 0, h = 0, stretch = 0;
            for (int i = 0; i < row.size(); i++)
            {
                Component c = row.get(i);
                boolean label = i == 0 && NEW_PARAGRAPH.equals(m_constraints.get(c));
                used += (label ? labelWidth : c.getPreferredSize().width) + (i > 0 ? m_hGap : 0);
                h = Math.max(h, c.getPreferredSize().height);
                if (STRETCH_H.equals(m_constraints.get(c))) stretch++;
            }
            int extra = stretch > 0 ? Math.max(0, available - used) / stretch : 0;
            int x = in.left;
            for (int i = 0; i < row.size(); i++)
            {
                Component c = row.get(i);
                Dimension d = c.getPreferredSize();
                boolean label = i == 0 && NEW_PARAGRAPH.equals(m_constraints.get(c));
                int w = label ? labelWidth : d.width + (STRETCH_H.equals(m_constraints.get(c)) ? extra : 0);
                c.setBounds(x, y + (h - d.height) / 2, w, d.height);
                x += w + m_hGap;
            }
            y += h + m_vGap;
        }
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    public void invalidateLayout(Container target)
    {
    }
}
