/*
 * Bundles the node, product, feature, group and lock identifiers that describe one license
 * request. equals and hashCode cover all five values, and the group and the lock array may be
 * null. matches compares only product, feature and group, so requests from different nodes or
 * locks can be paired. toString joins the values with colons for display.
 */
package com.dratetro.workgroup.license.service.common;

public class LicenseParams implements ILicenseParams {

	private static final long serialVersionUID = 1L;
	private static final String NULL_STRING = "null";
	private static final String SEPARATOR = ":";

	private INodeID m_nodeID;
	private IProductID m_productID;
	private IFeatureID m_featureID;
	private IGroupID m_groupID;
	private ILockID[] m_lockIDs;

	public LicenseParams(INodeID nodeID, IProductID productID, IFeatureID featureID, IGroupID groupID, ILockID [] lockIDs) {
		m_nodeID = nodeID;
		m_productID = productID;
		m_featureID = featureID;
		m_groupID = groupID;
		m_lockIDs = lockIDs;
	}

	public INodeID getNodeID() {
		return m_nodeID;
	}

	public IProductID getProductID() {
		return m_productID;
	}

	public IFeatureID getFeatureID() {
		return m_featureID;
	}

	public IGroupID getGroupID() {
		return m_groupID;
	}

	public ILockID getLockID() {
		// Returns the first lock, or null when there is no array; an empty array throws
		// ArrayIndexOutOfBoundsException.
		return (m_lockIDs != null) ? m_lockIDs[0]:null;
	}
	
	public ILockID[] getLockIDs() {
		return m_lockIDs;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getNodeID()).append(SEPARATOR);
		sb.append(getProductID()).append(SEPARATOR);
		sb.append(getFeatureID()).append(SEPARATOR);
		if (getGroupID() == null) {
			sb.append(NULL_STRING);
		} else {
			sb.append(getGroupID().toString());
		}
		sb.append(SEPARATOR);
		if (getLockIDs() == null) {
			sb.append(NULL_STRING);
		} else {
			for (int i=0; i< getLockIDs().length; i++) {
				sb.append(getLockIDs()[i]).append(' ');
			}
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}

		if( ! (o instanceof LicenseParams) ) {
			return false;
		}

		LicenseParams lhs = (LicenseParams) o;

		// Node, product and feature are dereferenced here without a null check, so they must be
		// non-null on this instance.
		if( !getNodeID().equals(lhs.getNodeID()) ) {
			return false;
		}
		if( !getProductID().equals(lhs.getProductID()) ) {
			return false;
		}

		if( !getFeatureID().equals(lhs.getFeatureID()) ) {
			return false;
		}

		if ( getGroupID() == null) {
			if ( lhs.getGroupID() != null ) {
				return false;
			}

		} else if( !getGroupID().equals(lhs.getGroupID()) ) {
			return false;
		}

		// Lock arrays are equal only if both are null, or if they have the same length and equal
		// elements in the same order.
		if (getLockIDs() == null) {
			if (lhs.getLockIDs() != null) {
				return false;
			}
		} else {
			if (lhs.getLockIDs() == null || getLockIDs().length != lhs.getLockIDs().length) {
				return false;
			}
			for ( int i=0; i < getLockIDs().length; i++) {
				if( !getLockIDs()[i].equals(lhs.getLockIDs()[i])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares product, feature and group only, ignoring node and lock IDs.
	 */
	public boolean matches(Object o) {
		if(this == o) {
			return true;
		}

		if( ! (o instanceof LicenseParams) ) {
			return false;
		}
		
		LicenseParams lhs = (LicenseParams) o;
		if( !getProductID().equals(lhs.getProductID()) ) {
			return false;
		}

		if( !getFeatureID().equals(lhs.getFeatureID()) ) {
			return false;
		}

		if ( getGroupID() == null) {
			if ( lhs.getGroupID() != null ) {
				return false;
			}

		} else if( !getGroupID().equals(lhs.getGroupID()) ) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		
		// Combines the same fields that equals checks, in the same order, with the 17/37
		// multiply-add scheme. A null group or lock array is skipped, so equal objects keep equal
		// hashes.
		int result = 17;
		
		result = 37 * result + getNodeID().hashCode();
		result = 37 * result + getProductID().hashCode();
		result = 37 * result + getFeatureID().hashCode();
		
		if ( null != getGroupID()) {
			result = 37 * result + getGroupID().hashCode();
		}

		if ( null != getLockIDs() ) {
			for ( ILockID lockID : getLockIDs() )
				result = 37 * result + lockID.hashCode();
		}
		return result;
	}

}
