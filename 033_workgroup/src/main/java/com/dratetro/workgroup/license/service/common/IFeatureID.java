package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * Identifies the licensed feature by its ordinal.
 */
public interface IFeatureID extends Serializable
{
	int getValue();
}
