package com.dratetro.workgroup.ui.components.discoverytree;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Location;

/**
 * A host in the discovery trees: under the root in the host view (no service item), under a
 * process in the process view (the service item of that process on this host). A required host is
 * one that was named explicitly; running tells whether any of its services is discovered.
 */
public class WorkgroupHostNode extends WorkgroupNode {

    private boolean m_fRequired;
    private boolean m_fRunning;
    @CheckForNull
    private Location m_location;

    public WorkgroupHostNode(@CheckForNull ServiceItem service, String strDisplayString) {
        this(service, strDisplayString, null);
    }

    public WorkgroupHostNode(@CheckForNull ServiceItem service, String strDisplayString, @CheckForNull Location location) {
        super(service, strDisplayString);
        m_location = location;
    }

    public void setRequired(boolean fRequired) {
        m_fRequired = fRequired;
    }

    public void setRunning(boolean fRunning) {
        m_fRunning = fRunning;
    }

    @CheckForNull
    public Location getLocation() {
        return m_location;
    }

    public void setLocation(@CheckForNull Location location) {
        m_location = location;
        m_strToolTip = null;
    }

    /**
     * The tool tip names the host's location (building, floor, room) when it has one.
     */
    @Override
    protected void buildToolTipString() {
        if (null == m_location) {
            m_strToolTip = null;
            return;
        }
        StringBuilder tooltip = new StringBuilder("<html>");
        String[] parts = { m_location.building, m_location.floor, m_location.room };
        String sep = "";
        for (String part : parts) {
            if (null != part && 0 < part.length()) {
                tooltip.append(sep).append(getHtmlSafeString(part));
                sep = ", ";
            }
        }
        m_strToolTip = tooltip.append("</html>").toString();
    }
}
