// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package fluximpl;

import java.io.Serializable;

public class FlowChartImpl implements Serializable {
    private static final long serialVersionUID = 1L;
}
