package com.dratetro.workgroup.health.common;

/**
 * A limit status item that also has a low and a high limit.
 */
public interface ILimitRangeStatusItem extends ILimitStatusItem {

    String getLoLimitString();

    ILimitRangeStatusItem setLoLimit(String limit);

    String getHiLimitString();

    ILimitRangeStatusItem setHiLimit(String limit);
}
