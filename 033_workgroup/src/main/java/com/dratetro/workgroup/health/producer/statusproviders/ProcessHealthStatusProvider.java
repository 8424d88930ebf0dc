/*
 * Publishes health items about the running JVM process through a configured updater. The
 * constructor registers fixed JVM facts and, only when the native performance library loads, a
 * block of per-process metrics. After that, the updater's callback runs computeHealthItems to
 * refresh the values. Metrics come from a watched-process handle built from the current process
 * ID, and CPU usage passes through a spike filter before it is shown. Items for a detected
 * deadlock and for the JMX server URL are added later, during refreshes, at most once each.
 */
package com.dratetro.workgroup.health.producer.statusproviders;

import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.FloatFormat;
import com.dratetro.workgroup.health.common.FloatHealthItem;
import com.dratetro.workgroup.health.common.FloatHealthStatusItem;
import com.dratetro.workgroup.health.common.HealthException;
import com.dratetro.workgroup.health.common.IntHealthStatusItem;
import com.dratetro.workgroup.health.common.SpikeFilter;
import com.dratetro.workgroup.health.common.StrHealthItem;
import com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater;
import com.dratetro.workgroup.health.producer.util.SimpleConfiguredHealthUpdater;
import com.dratetro.workgroup.remoting.JMXRemoteServer;
import com.dratetro.workgroup.remoting.JiniConfigUtility;
import com.dratetro.workgroup.util.DeadlockDetector;
import com.dratetro.workgroup.util.HostUtil;
import com.dratetro.workgroup.util.TimeSpan;

import java.io.IOException;
import java.text.Format;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.remote.JMXServiceURL;

public class ProcessHealthStatusProvider {
    private static final String s_statusProviderID = "DefaultSP";
    private static Logger s_logger = Logger.getLogger(ProcessHealthStatusProvider.class.getName());
    private final SimpleConfiguredHealthUpdater m_updater;

    private final FloatHealthItem m_memUsageItem;
    private final FloatHealthItem m_pageFileUsageItem;
    private final IntHealthStatusItem m_handleCountItem;
    private final IntHealthStatusItem m_threadCountItem;
    private final FloatHealthStatusItem m_cpuUsageItem;
    private final StrHealthItem m_processUpTime;
    private StrHealthItem m_jmxServerURL = null;
    /**
     * Each refresh adds the raw CPU reading here, and the filter's floatAverage, not the raw
     * sample, becomes both the displayed value and the input to the deadlock test.
     */
    private final SpikeFilter m_cpuUsageSpikeFilter = new SpikeFilter(5);
    private final long m_startupTime; // ms
    
    private final PerformanceUtil         m_perfUtil;
    private final PerformanceUtil.WatchedProcess m_thisProcess;
    /**
     * Stays 0 when the native library is missing; a non-positive ID leaves m_thisProcess null, so
     * no metrics are ever queried.
     */
    private int                           m_currentProcessID=0;
    private int                           m_numProcessors=0;
    /**
     * Null until the first detected deadlock; once set it is never cleared, which ends all further
     * deadlock checks.
     */
    private StrHealthItem                 m_deadlockItem=null;
    
    
    public ProcessHealthStatusProvider() throws HealthException
    {
        m_startupTime = System.currentTimeMillis();
        // The callback logs a RuntimeException at FINER instead of letting it escape the updater,
        // so one failed refresh does not stop the next one.
        m_updater = new SimpleConfiguredHealthUpdater(s_statusProviderID,"Performance", ConfigurationStore.DEFAULT, new Runnable() {
                @Override
                public void run() {
                    try {
                        computeHealthItems();
                    } catch (RuntimeException e) {
                        s_logger.log(Level.FINER, "error getting process health", e);
                    }
                }
            });

        // Null when the native library cannot load; every later null check on it turns the process
        // section off.
        m_perfUtil = getNativeLibrary();
        
        PerformanceUtil.WatchedProcess  thisProcess=null;
        if((null!=m_perfUtil))
        {
            try{
                m_numProcessors = m_perfUtil.getNumProcessors();
                m_currentProcessID = m_perfUtil.getCurrentProcessID();
                s_logger.info("current process name = " + m_perfUtil.getCurrentProcessName());
                if(m_currentProcessID>0)
                    thisProcess = new PerformanceUtil.WatchedProcess(m_currentProcessID);
            }
            catch(Exception ex)
            {
                // A failing native query aborts construction instead of leaving a half-built
                // process section.
                throw new HealthException("Error determining process name/ID", ex);
            }
        }
        m_thisProcess = thisProcess;
        
        // Placeholder text shown until the first refresh replaces it.
        m_processUpTime = new StrHealthItem("Running Time", "00h:00m:00s");
        m_cpuUsageItem = new FloatHealthStatusItem("% CPU Usage", "The % CPU Usage by the process.",null);
        m_cpuUsageItem.setCriticalLimit(ProcessConstants.s_DEF_CPU_CRITICAL); // %
        m_cpuUsageItem.setWarningLimit(ProcessConstants.s_DEF_CPU_WARNING);
        m_cpuUsageItem.setLimitDirection(1);
        m_cpuUsageItem.setFormat(FloatFormat.getInstance("##.#"));
        m_cpuUsageItem.setUnits("%");
        m_handleCountItem = new IntHealthStatusItem("Handle Count", "The number of handles used by the process.",null);
        m_handleCountItem.setCriticalLimit(ProcessConstants.s_DEF_HANDLE_CRITICAL);
        m_handleCountItem.setWarningLimit(ProcessConstants.s_DEF_HANDLE_WARNING);
        m_handleCountItem.setLimitDirection(1);
        m_threadCountItem = new IntHealthStatusItem("Thread Count", "The number of threads used by the process.",null);
        m_threadCountItem.setCriticalLimit(ProcessConstants.s_DEF_THREAD_CRITICAL);
        m_threadCountItem.setWarningLimit(ProcessConstants.s_DEF_THREAD_WARNING);
        m_threadCountItem.setLimitDirection(1);

        // One format instance is shared by the memory and page-file items; its pattern has no
        // fractional digits.
        Format f = FloatFormat.getInstance("######");
        m_memUsageItem = new FloatHealthItem("Memory Usage", "The size of the working set in KB for this process.", "KB");
        m_memUsageItem.setFormat(f);
        m_pageFileUsageItem = new FloatHealthItem("Page File Usage", "The size of the page files in KB used by this process.", "KB");
        m_pageFileUsageItem.setFormat(f);
        
        // Process items are published only when the native library loaded; without it, the
        // running-time item is still updated on each refresh but never shown.
        if(null!=m_perfUtil)
        {
            m_updater.add(new CategoryItem("Current Process Information", s_statusProviderID));
            m_updater.add(new StrHealthItem("Process ID", ""+m_currentProcessID));
            m_updater.add(m_cpuUsageItem);
            m_updater.add(m_handleCountItem);
            m_updater.add(m_threadCountItem);
            m_updater.add(m_memUsageItem);
            m_updater.add(m_pageFileUsageItem);
            m_updater.add(m_processUpTime);
        }
        
        // Any value other than 32 or 64, including an absent property, is shown as Unknown.
        String jvmArch = System.getProperty("sun.arch.data.model");
        if ("32".equals(jvmArch))
            jvmArch = "32 Bit";
        else if ("64".equals(jvmArch))
            jvmArch = "64 Bit";
        else
            jvmArch = "Unknown";
        
        String appDataDir;
        // An IOException while locating the directory shows a placeholder rather than failing
        // construction.
        try {
            appDataDir = JiniConfigUtility.getAppDataDir().getAbsolutePath();
        } catch (IOException exc) {
            appDataDir =  "<unknown>";
        }

        String tzVersion;
        // Throwable is caught so that any failure of the version lookup, not only IOException,
        // leaves the item at <unknown>.
        try {
            tzVersion = new TimeZoneReader().getVersion();
        } catch (Throwable e) {
            tzVersion = "<unknown>";
        }
        
        m_updater.add(new CategoryItem("JVM Information", s_statusProviderID));
        m_updater.add(new StrHealthItem("JRE Version", System.getProperty("java.version")));
        m_updater.add(new StrHealthItem("JVM Version", System.getProperty("java.vm.version")));
        m_updater.add(new StrHealthItem("JVM Architecture", jvmArch));
        m_updater.add(new StrHealthItem("Timezone Version", tzVersion).setDescription("http://en.wikipedia.org/wiki/Tz_database"));
        m_updater.add(new StrHealthItem("User Name", System.getProperty("user.name")));
        m_updater.add(new StrHealthItem("Working Dir", System.getProperty("user.dir")));
        m_updater.add(new StrHealthItem("Program Data Dir", appDataDir));
    }
    
    /**
     * The returned updater holds every item registered here, and its callback drives
     * computeHealthItems.
     */
    public IHealthStatusUpdater getUpdater() {
        return m_updater;
    }
    
    private PerformanceUtil getNativeLibrary() {
        try {
            return new PerformanceUtil();
        } catch (UnsatisfiedLinkError exc) {
            Level level;
            // A missing library is logged loudly only on Windows or Mac and at FINE elsewhere;
            // either way null is returned and construction continues.
            if (HostUtil.isWindows() || HostUtil.isMac())
                level = Level.WARNING;
            else
                level = Level.FINE;
            s_logger.log(level, "Unable to provide current process health information since the wgframework native library could not be loaded", exc);
            return null;
        }
    }

    @Deprecated
    private static native long getCurrentProcessThreadCount();

    private void computeHealthItems(){
        long now = System.currentTimeMillis();
        // The running time is refreshed on every cycle, even when no process handle exists.
        m_processUpTime.setValue(new TimeSpan(now, m_startupTime).toString());
        
        if(null!=m_thisProcess)
        {
            // A null result skips this cycle's metric updates, so the items keep their previous
            // values.
            ProcessInformation procInfo = m_thisProcess.queryProcess();
            if(null!=procInfo)
            {
                m_cpuUsageSpikeFilter.add(procInfo.getCPUUsage());
                float cpuUsage = m_cpuUsageSpikeFilter.floatAverage();
                m_cpuUsageItem.setValue(cpuUsage);
                m_memUsageItem.setValue(procInfo.getMemUsage());
                m_pageFileUsageItem.setValue(procInfo.getPageFileUsage());
                m_handleCountItem.setValue(procInfo.getHandleCountUsage());
                m_threadCountItem.setValue(procInfo.getThreadCount());
            
                // an almost idle process is checked once for a deadlock
                if (m_deadlockItem == null && cpuUsage < 0.1f && DeadlockDetector.getInstance().check()) {
                    m_deadlockItem = new StrHealthItem("Deadlock", "detected (see logs at time " + DeadlockDetector.getInstance().getDeadlockDate() + ")");
                    // The deadlock entry is placed directly after the running-time entry. For
                    // example, a filtered CPU average of 0.05 with the detector reporting a
                    // deadlock adds it, while an average of 0.2 skips the check entirely.
                    m_updater.insertAfter(m_deadlockItem, m_processUpTime);
                }
            }
        }
        
        // The JMX URL is retried on every refresh until the server reports one, then appended once
        // at the end of the list.
        if (null == m_jmxServerURL) {
            String url = getJMXUrl();
            if (url != null) {
                m_jmxServerURL = new StrHealthItem("JMX Server", url);
                m_updater.add(m_jmxServerURL);
            }
        }
    }
    
    /**
     * Returns null if the JMX server has no service URL.
     */
    private String getJMXUrl() {
        JMXServiceURL url = JMXRemoteServer.getInstance().getServiceURL();
        return url == null ? null : url.toString();
    }
}
