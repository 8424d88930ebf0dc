/*
 * Checked exception thrown when a license request cannot be started or handed to the license
 * service.
 */
package com.dratetro.workgroup.license.service.consumer;

public class LicenseRequestException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor that accepts a string.
     */
    public LicenseRequestException(String str) {
        super(str);
    }
}
