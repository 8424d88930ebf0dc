/*
 * A notification type with no fields of its own, adding only a fixed serialization version to
 * AbstractNotification.
 */
package com.dratetro.workgroup.health.common;

import com.dratetro.workgroup.notification.AbstractNotification;

public class SleepNotification extends AbstractNotification
{
    private static final long   serialVersionUID    = 594196908294005667L;
}
