package com.dratetro.workgroup.controlpanel.host;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model kept sorted by the elements' text, ignoring case.
 */
class SortedListModel extends AbstractListModel
{
    private static final long serialVersionUID = 1L;

    private final List<Object> m_elements = new ArrayList<Object>();

    public int getSize()
    {
        return m_elements.size();
    }

    public Object getElementAt(int index)
    {
        return m_elements.get(index);
    }

    /**
     * Inserts the element after every element whose text sorts before or equal to it.
     */
    public void addElement(Object element)
    {
        int index = 0;
        while (index < m_elements.size()
            && String.CASE_INSENSITIVE_ORDER.compare(m_elements.get(index).toString(), element.toString()) <= 0) {
            index++;
        }
        m_elements.add(index, element);
        fireIntervalAdded(this, index, index);
    }

    public boolean removeElement(Object element)
    {
        int index = m_elements.indexOf(element);
        if (index < 0) {
            return false;
        }
        m_elements.remove(index);
        fireIntervalRemoved(this, index, index);
        return true;
    }

    public boolean contains(Object element)
    {
        return m_elements.contains(element);
    }
}
