/*
 * A notification type that adds no state to AbstractNotification.
 */
package com.dratetro.workgroup.health.common;

import com.dratetro.workgroup.notification.AbstractNotification;

public class HeartBeat extends AbstractNotification
{
	private static final long serialVersionUID = -3022556481799206781L;
	public HeartBeat()
    {
        super();
    }
}
