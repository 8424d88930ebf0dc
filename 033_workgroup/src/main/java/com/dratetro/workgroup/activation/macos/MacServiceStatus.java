/*
 * Status value for macOS daemons that adds nothing to the shared base class and only passes the
 * status type through.
 */
package com.dratetro.workgroup.activation.macos;

import com.dratetro.workgroup.activation.AbstractActivatableStatus;
import com.dratetro.workgroup.activation.ActivatableStatusType;

import edu.umd.cs.findbugs.annotations.NonNull;

public final class MacServiceStatus extends AbstractActivatableStatus {

	public MacServiceStatus(@NonNull ActivatableStatusType statusType) {
		super(statusType);
	}
}
