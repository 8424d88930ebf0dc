/*
 * Names and default limits for the CPU, handle and thread health items; each key is the item name
 * plus a "_Warning", "_Critical", "_Lo" or "_Hi" suffix, and each item has its own set of
 * defaults.
 */
package com.dratetro.workgroup.health.producer.statusproviders;

public class ProcessConstants
{
    public static final String PATH = "Performance";

    public static final String s_CPU_ITEM_NAME = "% CPU Usage";
    public static final String s_CPU_WARNING_KEY = "% CPU Usage_Warning";
    public static final String s_CPU_CRITICAL_KEY = "% CPU Usage_Critical";
    public static final String s_CPU_LO_KEY = "% CPU Usage_Lo";
    public static final String s_CPU_HI_KEY = "% CPU Usage_Hi";
    public static final float s_DEF_CPU_LO       = 0;
    public static final float s_DEF_CPU_HI       = 100;
    /**
     * The defaults keep warning below critical; ProcessConfigUI rejects a CPU warning that is not
     * below the critical value and accepts only values strictly between 0 and 100, which 75 and 85
     * satisfy.
     */
    public static final float s_DEF_CPU_WARNING  = 75;
    public static final float s_DEF_CPU_CRITICAL = 85;
    
    public static final String s_HANDLE_ITEM_NAME = "Handle Count";
    public static final String s_HANDLE_WARNING_KEY = "Handle Count_Warning";
    public static final String s_HANDLE_CRITICAL_KEY = "Handle Count_Critical";
    public static final String s_HANDLE_LO_KEY = "Handle Count_Lo";
    public static final String s_HANDLE_HI_KEY = "Handle Count_Hi";
    public static final int s_DEF_HANDLE_LO       = 0;
    public static final int s_DEF_HANDLE_HI       = 25000;
    /**
     * The handle and thread defaults are ordered in the same way, lo then warning then critical
     * then hi, for example 0, 15000, 20000, 25000.
     */
    public static final int s_DEF_HANDLE_WARNING  = 15000;
    public static final int s_DEF_HANDLE_CRITICAL = 20000;
    
    public static final String s_THREAD_ITEM_NAME = "Thread Count";
    public static final String s_THREAD_WARNING_KEY = "Thread Count_Warning";
    public static final String s_THREAD_CRITICAL_KEY = "Thread Count_Critical";
    public static final String s_THREAD_LO_KEY = "Thread Count_Lo";
    public static final String s_THREAD_HI_KEY = "Thread Count_Hi";
    public static final int s_DEF_THREAD_LO       = 0;
    public static final int s_DEF_THREAD_HI       = 4000;
    public static final int s_DEF_THREAD_WARNING  = 2000;
    public static final int s_DEF_THREAD_CRITICAL = 3000;
}
