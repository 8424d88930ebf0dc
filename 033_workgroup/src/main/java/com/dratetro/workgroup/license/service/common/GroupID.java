/*
 * Wraps a group name string as an identifier whose equality and hash code delegate to the string,
 * so two GroupIDs with the same text match as map keys.
 */
package com.dratetro.workgroup.license.service.common;

public class GroupID implements IGroupID {

	private static final long serialVersionUID = 1L;
	private final String m_group;

	public GroupID(String group) {
		m_group = group;
	}
	
	@Override
	public String toString() {
		return m_group;
	}
	
	public boolean equals(Object o) {
		if( this == o) {
			return true;
		}
		
		if( ! (o instanceof GroupID) ) {
			return false;
		}
		
		GroupID gi = (GroupID)o;
		return m_group.equals(gi.m_group);
	}
	
	public int hashCode() {
		return m_group.hashCode();
	}

	@Override
	public String getValue() {
		return m_group;
	}
}
