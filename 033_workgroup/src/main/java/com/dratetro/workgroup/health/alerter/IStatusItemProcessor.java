package com.dratetro.workgroup.health.alerter;

import com.dratetro.workgroup.health.common.IStatusItem;

/**
 * Handles a status item once its alert wait is over.
 */
public interface IStatusItemProcessor {

    public void processStatusItem(String svcId, HealthSourceInfo sourceInfo, IStatusItem item);
}
