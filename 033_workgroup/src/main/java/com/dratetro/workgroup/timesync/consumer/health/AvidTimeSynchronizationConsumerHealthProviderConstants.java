/*
 * Holds the configuration path, key names and default limits for the time synchronization health
 * provider, whose constructor uses the path and the int limits.
 */
package com.dratetro.workgroup.timesync.consumer.health;

/**
 * Constants for storing/retrieving configuration settings.
 *
 */
public class AvidTimeSynchronizationConsumerHealthProviderConstants
{
    /**
     * Passed as the path of the provider's SimpleConfiguredHealthUpdater.
     */
    public static final String s_path = "AvidTimeSynchronizationConsumerHealthProvider";

    /**
     * Each key below appends a suffix to this prefix, e.g. s_avgLowKey is "Average Offset
     * Limits.Low".
     */
    public static final String s_avgConfigKey = "Average Offset Limits";

    public static final String s_avgLowKey = s_avgConfigKey + ".Low";
    public static final String s_avgWarningKey = s_avgConfigKey + ".Warning";
    public static final String s_avgCriticalKey = s_avgConfigKey + ".Critical";
    public static final String s_avgHighKey = s_avgConfigKey + ".High";

    /**
     * Limits in milliseconds, used by the provider's constructor.
     */
    public static final int s_defaultAvgLowLimit = 0;
    /**
     * The limits rise in order low < warning < critical < high: 0, 1000, 10000 and 200000 ms, the
     * last being 200 seconds.
     */
    public static final int s_defaultAvgWarningLimit = 1000;
    public static final int s_defaultAvgErrorLimit = 10000;
    public static final int s_defaultAvgHighLimit = 200000;
    public static final float s_defaultAvgValue = 3000F;

    public static final String s_stdDeviationConfigKey = "Std Deviation Limits";

    public static final String s_stdDeviationLowKey = s_stdDeviationConfigKey + ".Low";
    public static final String s_stdDeviationWarningKey = s_stdDeviationConfigKey + ".Warning";
    public static final String s_stdDeviationCriticalKey = s_stdDeviationConfigKey + ".Critical";
    public static final String s_stdDeviationHighKey = s_stdDeviationConfigKey + ".High";

    /**
     * Same millisecond limits as the average offset, also used by the provider's constructor.
     */
    public static final int s_defaultStdDeviationLoLimit = 0;
    /**
     * These equal the average offset limits but are separate constants, so changing one set leaves
     * the other as it is.
     */
    public static final int s_defaultStdDeviationWarningLimit = 1000;
    public static final int s_defaultStdDeviationErrorLimit = 10000;
    public static final int s_defaultStdDeviationHiLimit = 200000;
    public static final float s_defaultStdDeviationValue = 3000F;

    /**
     * Prevents instantiation.
     */
    private AvidTimeSynchronizationConsumerHealthProviderConstants()
    {
        super();
    }
}
