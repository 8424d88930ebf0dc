// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package fluximpl;

import java.util.Date;

public abstract class TriggerImpl extends ActionImpl {
    private static final long serialVersionUID = 1L;

    public TriggerImpl(FlowChartImpl flowChart, String name) {
        super(flowChart, name);
    }

    /** The next date the engine polls this trigger. */
    public abstract Date getNextPollingDate();
}
