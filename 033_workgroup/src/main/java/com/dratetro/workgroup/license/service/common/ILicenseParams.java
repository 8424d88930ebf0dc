package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * Key of a license request: node, product, feature, optional group and lock IDs.
 */
public interface ILicenseParams extends Serializable
{
	INodeID getNodeID();

	IProductID getProductID();

	IFeatureID getFeatureID();

	IGroupID getGroupID();

	ILockID getLockID();

	ILockID[] getLockIDs();
}
