package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * Identifies the node (host) a license is requested for.
 */
public interface INodeID extends Serializable
{
	String getValue();
}
