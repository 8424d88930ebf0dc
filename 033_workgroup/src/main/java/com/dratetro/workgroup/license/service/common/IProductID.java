package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * Identifies the licensed product by its ordinal.
 */
public interface IProductID extends Serializable
{
	int getValue();
}
