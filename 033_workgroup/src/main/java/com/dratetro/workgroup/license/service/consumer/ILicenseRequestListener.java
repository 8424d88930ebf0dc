package com.dratetro.workgroup.license.service.consumer;

import com.dratetro.workgroup.license.service.common.ILicenseToken;

/**
 * Receives the outcome of a license request, one token per callback.
 */
public interface ILicenseRequestListener
{
	void callback(ILicenseToken token);
}
