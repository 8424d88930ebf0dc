package com.dratetro.workgroup.ui.components.discoverytree;

import java.util.EventObject;

/**
 * Tells that the indicator of a tree node was set or cleared; the node's indicator data holds the
 * new state.
 */
public class IndicatorChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final WorkgroupNode m_workgroupNode;

    public IndicatorChangeEvent( Object source, WorkgroupNode workgroupNode )
    {
        super( source );
        m_workgroupNode = workgroupNode;
    }

    public WorkgroupNode getWorkgroupNode()
    {
        return m_workgroupNode;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + m_workgroupNode + " selected=" + m_workgroupNode.getIndicatorData().getSelected() + "]";
    }
}
