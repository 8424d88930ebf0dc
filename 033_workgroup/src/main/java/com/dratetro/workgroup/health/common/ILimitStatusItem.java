package com.dratetro.workgroup.health.common;

/**
 * A status item whose status follows from its value and a warning and a critical limit.
 */
public interface ILimitStatusItem extends IStatusItem {

    String getWarningLimitString();

    ILimitStatusItem setWarningLimit(String limit);

    String getCriticalLimitString();

    ILimitStatusItem setCriticalLimit(String limit);
}
