package com.dratetro.workgroup.health.alerter;

import com.dratetro.workgroup.health.common.IStatusItem;

/**
 * An alert receiver that is also told when an item returns to normal.
 */
public interface IHealthAlertReceiver2 extends IHealthAlertReceiver {

    public void normalAlert(HealthSourceInfo sourceInfo, IStatusItem normalItem);
}
