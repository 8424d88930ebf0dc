// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package flux.audittrail.server;

import java.io.Serializable;

/** Audit-trail event, passed as the first log record parameter. */
public class FinishingFlowChartEvent implements Serializable {
    private static final long serialVersionUID = 1L;
}
