package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * Identifies a node lock of a license.
 */
public interface ILockID extends Serializable
{
	String getValue();
}
