/*
 * Wraps an int feature number as an identifier. Equality, hash code, string form and getValue all
 * come from that one int, so FeatureID(5) equals any other FeatureID(5).
 */
package com.dratetro.workgroup.license.service.common;

public class FeatureID implements IFeatureID
{ 
	final int m_feature;
	static final long serialVersionUID = 1L;


	public FeatureID(int ordinal) {
		m_feature = ordinal;
	}
	
	public String toString() {
		return ""+m_feature;
	}
	
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		
		if( !(o instanceof FeatureID) ) {
			return false;
		}
		
		FeatureID fi = (FeatureID) o;
		
		return m_feature == fi.m_feature;
	}

	public int hashCode() {
		return m_feature;
	}
	
	@Override
	public int getValue() {
		return m_feature;
	}
}
