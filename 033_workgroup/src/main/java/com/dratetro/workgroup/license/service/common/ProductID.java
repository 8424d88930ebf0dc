/*
 * Wraps an int product number as an identifier. Equality, hash code and getValue use the int
 * directly and toString gives its decimal form, so ProductID(3) prints as 3.
 */
package com.dratetro.workgroup.license.service.common;

public class ProductID implements IProductID
{ 
	private final int m_product;
	private static final long serialVersionUID = 1L;


	public ProductID(int ordinal) {
		m_product = ordinal;
	}
	
	public String toString() {
		return ""+m_product;
	}
	
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		
		if( !(o instanceof ProductID) ) {
			return false;
		}
		
		ProductID fi = (ProductID) o;
		
		return m_product == fi.m_product;
	}

	public int hashCode() {
		return m_product;
	}
	
	@Override
	public int getValue() {
		return m_product;
	}

}
