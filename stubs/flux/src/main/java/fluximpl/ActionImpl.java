// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package fluximpl;

import flux.EngineException;
import flux.FlowContext;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ActionImpl implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final AtomicLong s_ids = new AtomicLong();

    private final String m_name;
    private final long m_id = s_ids.incrementAndGet();

    public ActionImpl(FlowChartImpl flowChart, String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public long getId() {
        return m_id;
    }

    public abstract Object execute(FlowContext context) throws Exception;

    public abstract void verify() throws EngineException;

    public abstract Set getHiddenVariableNames();
}
