package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.setup.WorkgroupCapabilityControl;

/**
 * Sleep hook of the logging setup: when the process goes to sleep the log files are flushed,
 * so that what was logged so far is on disk while the process sleeps.
 */
public class SleepManager implements WorkgroupCapabilityControl.ISleepListener
{
    public SleepManager()
    {
        WorkgroupCapabilityControl.getInstance().addListener(this);
    }

    public void sleep(WorkgroupCapabilityControl.SleepListenerRequest sleepRequest)
    {
        AvidLogManager.flushLogs();
    }

    public void wake()
    {
    }
}
