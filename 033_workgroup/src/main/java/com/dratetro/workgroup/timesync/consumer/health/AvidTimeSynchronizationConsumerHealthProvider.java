/*
 * Publishes the time synchronization consumer's state as health items. The constructor builds one
 * category and five items with starting values and range limits, and adds each to an updater set
 * up with the provider ID and the constants' path. Callers get that updater through getUpdater and
 * call updateCurrentValues to copy the consumer's master count, workgroup time, local receipt
 * time, average offset and standard deviation into the items. The items are created in the
 * constructor, and updateCurrentValues only sets their values.
 */
package com.dratetro.workgroup.timesync.consumer.health;

import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.IntHealthItem;
import com.dratetro.workgroup.health.common.IntRangeHealthStatusItem;
import com.dratetro.workgroup.health.common.StrHealthItem;
import com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater;
import com.dratetro.workgroup.health.producer.util.SimpleConfiguredHealthUpdater;
import com.dratetro.workgroup.timesync.consumer.AvidTimeSynchronizationServiceConsumer;

import java.util.Date;

/**
 * Provides health status for the Avid Time Synchronization Service.  Returned status is based
 * on range limits for Deviations and Offsets.  The updateCurrentValues() method copies the
 * current values of the consumer into the health items.
 *
 */
public class AvidTimeSynchronizationConsumerHealthProvider
{
    /**
     * Used both as the updater's provider ID and as the category's second argument, so the
     * category and the updater carry the same identifier.
     */
    private static String s_statusProviderID = "AvidTimeSynchronizationConsumerHealthProvider";

    private final AvidTimeSynchronizationServiceConsumer m_consumer;
    private final IntHealthItem m_numTimeSyncMastersItem;
    private final StrHealthItem m_workgroupTimeItem;
    private final StrHealthItem m_localTimeItem;
    private final IntRangeHealthStatusItem m_avgOffsetStatusItem;
    private final IntRangeHealthStatusItem m_stdDeviationStatusItem;

    /**
     * A field initializer runs before the constructor body, so the updater already exists when the
     * constructor adds the category and the items to it.
     */
    private final SimpleConfiguredHealthUpdater m_updater =
            new SimpleConfiguredHealthUpdater(s_statusProviderID,
                                              AvidTimeSynchronizationConsumerHealthProviderConstants.s_path,
                                              ConfigurationStore.DEFAULT);

    /**
     * Creates the AvidTimeSynchronizationConsumerHealthProvider.
     */
    public AvidTimeSynchronizationConsumerHealthProvider(
            AvidTimeSynchronizationServiceConsumer consumer)
    {
        m_consumer = consumer;

        //
        // Create an updatable status from the current values.
        //
        final CategoryItem category = new CategoryItem("Time Synchronization", s_statusProviderID);
        // The category is added ahead of the items and is not kept in a field, because nothing
        // later changes it.
        m_updater.add(category);

        m_numTimeSyncMastersItem =
                new IntHealthItem("Number Of Time Sync Masters", "The number of Time Synchronization Services providing time references", null);
        m_numTimeSyncMastersItem.setValue(0);
        m_updater.add(m_numTimeSyncMastersItem);

        m_workgroupTimeItem =
                new StrHealthItem("Workgroup Time", "The most recently distributed Workgroup Time");
        m_workgroupTimeItem.setValue("<none>");
        m_updater.add(m_workgroupTimeItem);

        m_localTimeItem =
                new StrHealthItem("Local System Time", "The local Time when the most recent Workgroup Time was received");
        m_localTimeItem.setValue("<none>");
        m_updater.add(m_localTimeItem);

        m_avgOffsetStatusItem =
                new IntRangeHealthStatusItem("Average Offset",
                                             "The average number of milliseconds difference from the Master Time Reference(s) and the local clock",
                                             null);

        // Limits are in milliseconds and are the s_defaultAvg* constants. For example, an offset of
        // 1500 lies between the warning limit (1000) and the critical limit (10000).
        m_avgOffsetStatusItem.setValue(0).setLoLimit(AvidTimeSynchronizationConsumerHealthProviderConstants.s_defaultAvgLowLimit)
                .setWarningLimit(AvidTimeSynchronizationConsumerHealthProviderConstants.s_defaultAvgWarningLimit)
                .setCriticalLimit(AvidTimeSynchronizationConsumerHealthProviderConstants.s_defaultAvgErrorLimit)
                .setHiLimit(AvidTimeSynchronizationConsumerHealthProviderConstants.s_defaultAvgHighLimit);
        m_updater.add(m_avgOffsetStatusItem);

        m_stdDeviationStatusItem =
                new IntRangeHealthStatusItem("Standard Deviation",
                                             "The standard deviation (in milliseconds) of all the TimeStamp samples from all Master time references",
                                             null);

        // Same millisecond limits as the average offset, from the s_defaultStdDeviation*
        // constants.
        m_stdDeviationStatusItem.setValue(0).setLoLimit(AvidTimeSynchronizationConsumerHealthProviderConstants.s_defaultStdDeviationLoLimit)
                .setWarningLimit(AvidTimeSynchronizationConsumerHealthProviderConstants.s_defaultStdDeviationWarningLimit)
                .setCriticalLimit(AvidTimeSynchronizationConsumerHealthProviderConstants.s_defaultStdDeviationErrorLimit)
                .setHiLimit(AvidTimeSynchronizationConsumerHealthProviderConstants.s_defaultStdDeviationHiLimit);
        m_updater.add(m_stdDeviationStatusItem);
    }

    /**
     * Returns the single updater built with this provider; its items change in place when
     * updateCurrentValues runs, so callers need not fetch it again.
     */
    public IHealthStatusUpdater getUpdater()
    {
        return m_updater;
    }

    /**
     * Updates the health items from the current values of the consumer.
     */
    public synchronized void updateCurrentValues()
    {
        // All five values are read from the consumer before any item is written; because the
        // method is synchronized on this provider, two overlapping calls cannot mix their writes.
        final int numTimeSyncMasters = m_consumer.getNumTimeSyncMasters();
        // The workgroup time comes from a static accessor on the consumer class, not from
        // m_consumer.
        final Date workgroupTime = AvidTimeSynchronizationServiceConsumer.getWorkgroupTime();
        final Date lastWorkgroupTimeUpdate = m_consumer.getLastWorkgroupTimeUpdate();
        // The casts turn the consumer's values into ints for the range items; if a value has a
        // fractional part it is dropped, e.g. 1500.9 becomes 1500.
        final int avgOffset = (int) m_consumer.getWorkgroupTimeOffset();
        final int stdDeviation = (int) m_consumer.getWorkgroupTimeDeviation();

        m_numTimeSyncMastersItem.setValue(numTimeSyncMasters);

        m_workgroupTimeItem.setValue((null == workgroupTime) ? "<none>" : workgroupTime.toString());

        m_localTimeItem.setValue((null == lastWorkgroupTimeUpdate) ? "<none>" : lastWorkgroupTimeUpdate.toString());

        m_avgOffsetStatusItem.setValue(avgOffset);

        m_stdDeviationStatusItem.setValue(stdDeviation);
    }
}
