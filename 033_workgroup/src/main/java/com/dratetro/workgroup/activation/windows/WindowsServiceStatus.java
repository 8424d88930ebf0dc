package com.dratetro.workgroup.activation.windows;

import com.dratetro.workgroup.activation.AbstractActivatableStatus;
import com.dratetro.workgroup.activation.ActivatableStatusType;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * Windows service-specific additions to status.
 *
 */
public final class WindowsServiceStatus
        extends AbstractActivatableStatus
{
    /**
     * @param primary   the primary status to use   
     */
    public WindowsServiceStatus(@NonNull ActivatableStatusType primary)
    {
        // Only the primary status is stored. This class adds no fields or behavior to the base
        // class.
        super(primary);
    }
}
