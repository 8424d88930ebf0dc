/*
 * Exposes an activatable's current state as one non-null status type.
 */
package com.dratetro.workgroup.activation;

import edu.umd.cs.findbugs.annotations.NonNull;

public interface IActivatableStatus
{
	@NonNull
	public ActivatableStatusType getStatusType();
}
