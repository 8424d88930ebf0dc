/*
 * A notification type that adds no state to AbstractNotification.
 */
package com.dratetro.workgroup.health.common;

import com.dratetro.workgroup.notification.AbstractNotification;

public class HealthSummary extends AbstractNotification
{ 
	private static final long serialVersionUID = -5882550776986502816L;
	public HealthSummary()
    {
        super();
    }
}
