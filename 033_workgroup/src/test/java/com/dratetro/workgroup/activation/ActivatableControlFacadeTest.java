package com.dratetro.workgroup.activation;

import static org.junit.Assert.*;

import com.dratetro.workgroup.activation.action.ActionStatus;
import com.dratetro.workgroup.activation.action.IActivatableAction;
import com.dratetro.workgroup.activation.action.StartAction;
import com.dratetro.workgroup.activation.action.StopAction;
import com.dratetro.workgroup.activation.macos.MacDaemon;
import com.dratetro.workgroup.discovery.WorkgroupID;
import com.dratetro.workgroup.util.HostUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

public class ActivatableControlFacadeTest {

    /** A service that starts and stops at once. */
    static class Service implements IActivatable {
        final String m_name;
        final List<IActivatable> m_deps = new ArrayList<IActivatable>();
        final List<IActivatable> m_dependents = new ArrayList<IActivatable>();
        ActivatableStatusType m_status = ActivatableStatusType.inactive;
        ActivatableStartType m_startType = ActivatableStartType.manual;

        Service(String name, Service... deps) {
            m_name = name;
            for (Service d : deps) { m_deps.add(d); d.m_dependents.add(this); }
        }
        public List<IActivatable> getDependencies() { return m_deps; }
        public List<IActivatable> getDependents() { return m_dependents; }
        public String getDescription() { return m_name; }
        public String getDisplayName() { return m_name; }
        public ActivatableStartType getStartType() { return m_startType; }
        public void setStartType(ActivatableStartType startType) { m_startType = startType; }
        public IActivatableStatus getStatus() { return new AbstractActivatableStatus(m_status); }
        public WorkgroupID[] getWorkgroups() { return new WorkgroupID[0]; }
        public void start() { m_status = ActivatableStatusType.active; }
        public void stop() { m_status = ActivatableStatusType.inactive; }
        public String toString() { return m_name; }
    }

    private static void run(IActivatableAction action, List<IActivatable> services) throws ActivationException {
        for (IActivatable s : services) {
            action.initiate(s);
            assertEquals(ActionStatus.complete, action.getStatus(s));
        }
    }

    @Test
    public void startsDependenciesFirstAndStopsDependentsFirst() throws Exception {
        ActivatableControlFacade facade = new ActivatableControlFacade();
        Service c = new Service("C"), b = new Service("B", c), a = new Service("A", b);
        Service off = new Service("Off");
        off.setStartType(ActivatableStartType.disabled);

        List<IActivatable> toStart = facade.getActivatablesToStart(Arrays.<IActivatable>asList(a, off));
        assertEquals(Arrays.asList(c, b, a), toStart);
        run(new StartAction(), toStart);
        assertEquals(ActionStatus.failed, new StartAction().getStatus(off));

        List<IActivatable> toStop = facade.getActivatablesToStop(Arrays.<IActivatable>asList(c));
        assertEquals(Arrays.asList(a, b, c), toStop);
        run(new StopAction(), toStop);
        assertTrue(facade.getActivatablesToStop(Arrays.<IActivatable>asList(a, b, c)).isEmpty());
    }

    @Test
    public void noHostServicesOutsideWindowsAndMac() throws Exception {
        Assume.assumeFalse(HostUtil.isWindows() || HostUtil.isMac());
        assertTrue(new ActivatableControlFacade().getSystemActivatables().isEmpty());
        assertTrue(new ActivatableControlFacade().getSystemActivatablesSegregated().getExtant().isEmpty());
    }

    @Test
    public void macDaemonReadsAnIndentedPlist() throws Exception {
        File plist = File.createTempFile("com.dratetro.interplay.test", ".plist");
        plist.deleteOnExit();
        Files.write(plist.toPath(), ("<plist>\n  <dict>\n    <key>Label</key>\n    <string>com.dratetro.interplay.test</string>\n"
            + "    <key>com.dratetro.DisplayName</key>\n    <string>Test Daemon</string>\n  </dict>\n</plist>\n").getBytes("UTF-8"));
        assertEquals("Test Daemon", new MacDaemon(plist).getDisplayName());
    }
}
