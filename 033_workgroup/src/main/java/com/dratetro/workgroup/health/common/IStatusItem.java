package com.dratetro.workgroup.health.common;

/**
 * A health item with a health status (0 normal, 1 warning, 2 critical, 3 and 4 further levels),
 * a minor status and suppression.
 */
public interface IStatusItem extends IItem {

    int getStatus();

    IStatusItem setStatus(int statusLevel);

    int getMinorStatus();

    IStatusItem setMinorStatus(int minorStatus);

    String getConfigProperty();

    IStatusItem setConfigProperty(String configProperty);

    IStatusItem setValueAndStatus(String valueStr, int status);

    void suppress(boolean value);

    boolean isSuppressed();
}
