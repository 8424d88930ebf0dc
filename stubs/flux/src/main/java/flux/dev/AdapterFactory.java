// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package flux.dev;

import fluximpl.FlowChartImpl;

/** A factory the engine initializes with the flow chart it creates adapters for. */
public interface AdapterFactory {
    void init(FlowChartImpl flowChart);
}
