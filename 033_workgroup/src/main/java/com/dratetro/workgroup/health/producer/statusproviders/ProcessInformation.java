/*
 * Holds one sample of process metrics: a producer fills it through the setters, and the health
 * provider reads it on each refresh. toString renders every field for logging.
 */
package com.dratetro.workgroup.health.producer.statusproviders;

public class ProcessInformation {
    private float m_cpuUsage;
    /**
     * The provider shows this value and the page-file value with KB as units.
     */
    private float m_memUsage;
    private float m_pageFileUsage;
    /**
     * Read by the provider as the handle count it checks against its warning and critical limits.
     */
    private int   m_handleCountUsage;
    private int   m_threadCount;

    public float getCPUUsage()                    { return m_cpuUsage; }
    public float getMemUsage()                    { return m_memUsage; }
    public float getPageFileUsage()               { return m_pageFileUsage; }
    public int   getHandleCountUsage()            { return m_handleCountUsage; }
    public int   getThreadCount()                 { return m_threadCount; }
    
    public void  setCPUUsage(float val)           { m_cpuUsage=val; }
    public void  setMemUsage(float val)           { m_memUsage=val; }
    public void  setPageFileUsage(float val)      { m_pageFileUsage=val; }
    public void  setHandleCountUsage(int val)     { m_handleCountUsage=val; }
    public void  setThreadCount(int val)          { m_threadCount=val; }

    @Override
    public String toString()
    {
        return "ProcessInformation[" +
                "cpu=" + m_cpuUsage +
                ", memUsage=" + m_memUsage +
                ", pageFile=" + m_pageFileUsage +
                ", handleCount=" + m_handleCountUsage +
                ", threadCount=" + m_threadCount +
                "]";
    }
}
