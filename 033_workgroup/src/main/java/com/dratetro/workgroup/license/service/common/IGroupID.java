package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * Identifies the license group.
 */
public interface IGroupID extends Serializable
{
	String getValue();
}
