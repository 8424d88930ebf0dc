package com.dratetro.workgroup.remoting.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.core.discovery.LookupLocator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the command-line tools in their own JVMs against a temporary preferences root. */
public class SettingToolsTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /** Prints what the tools stored, read back through the settings API. */
    public static void main(String[] args) throws Exception {
        System.out.println(String.join(",", GroupsSetting.getDefaultDaemonGroupsForMachine()));
        for (LookupLocator l : GroupLocatorsSetting.read(args[0]).getConfiguredLocators()) {
            System.out.println(l.getHost() + ":" + l.getPort());
        }
    }

    /** Stores, for the group, one expected locator of the given host and port. */
    public static class StoreLocator {
        public static void main(String[] args) throws Exception {
            GroupLocatorsSetting.makeInstance(args[0], new LookupLocatorSetting[] {
                    LookupLocatorSetting.makeInstance(LookupLocatorFactory.createLocator(args[1], Integer.parseInt(args[2])), true) }).write();
        }
    }

    private String[] run(int expectedExit, Class<?> main, String... args) throws Exception {
        // without an existing <root>/.systemPrefs the JDK falls back to <java.home>/.systemPrefs
        new File(m_tmp.getRoot(), ".systemPrefs").mkdir();
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.util.prefs.systemRoot=" + m_tmp.getRoot(), "-Djava.util.prefs.userRoot=" + m_tmp.getRoot(),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, expectedExit, p.waitFor());
        return out.trim().split("\\R");
    }

    @Test
    public void toolsStoreValuesThatASecondRunReadsBack() throws Exception {
        assertTrue(Arrays.asList(run(1, SetAvidWorkgroup.class)).contains("Usage: SetAvidWorkgroup <Avid Workgroup Name> [...]"));
        assertTrue(Arrays.asList(run(1, SetLookupServiceLocators.class)).contains("Usage: SetLookupServiceLocators <group> <hostname[:port]> [...]"));

        String[] out = run(0, SetAvidWorkgroup.class, " wg1 ", "wg2");
        assertEquals("Avid Workgroups set to: 'wg1', 'wg2'", out[out.length - 1]);
        out = run(0, SetLookupServiceLocators.class, "wg1", "localhost", "lookuphost:4170");
        assertEquals("Lookup Service Locators for Avid Workgroup: 'wg1' set to: 'localhost:4160', 'lookuphost:4170'", out[out.length - 1]);

        List<String> read = Arrays.asList(run(0, SettingToolsTest.class, "wg1"));
        assertTrue(read.toString(), read.get(0).startsWith("wg1,wg2"));
        assertTrue(read.toString(), read.containsAll(Arrays.asList("localhost:4160", "lookuphost:4170")));
    }

    @Test
    public void storedLocatorWithAnIpv6HostIsReadBackWhole() throws Exception {
        run(0, StoreLocator.class, "wg6", "fe80::1", "4170");
        List<String> read = Arrays.asList(run(0, SettingToolsTest.class, "wg6"));
        assertTrue(read.toString(), read.contains("fe80::1:4170"));
    }
}
