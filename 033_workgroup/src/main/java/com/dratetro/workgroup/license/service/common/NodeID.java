/*
 * Wraps a host string as a node identifier. equals, hashCode, toString and getValue all use that
 * string, so two NodeIDs built from equal host names are equal.
 */
package com.dratetro.workgroup.license.service.common;

public class NodeID implements INodeID {

	private static final long serialVersionUID = 1L;
	private final String m_node;
	
	public NodeID(String host)
	{
		m_node = host;
	}
	
	public String toString()
	{
		return m_node;
	}

	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		
		if(!(obj instanceof NodeID))
		{
			return false;
		}
		
		NodeID ni = (NodeID)obj;
		
		return m_node.equals(ni.m_node);
	}
	
	public int hashCode()
	{
		return m_node.hashCode();
	}

	@Override
	public String getValue() {
		return m_node;
	}

}
