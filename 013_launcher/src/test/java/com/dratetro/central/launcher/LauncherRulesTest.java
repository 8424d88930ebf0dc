package com.dratetro.central.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class LauncherRulesTest {

    private static final String[] PROPS = {"com.dratetro.central.configdir", "com.dratetro.osgi.templateconfigdir",
            "com.dratetro.workgroup.statedir", "com.dratetro.workgroup.appdatadir", "launcher.test.a", "launcher.test.b"};

    @After
    public void clearProperties() {
        for (String p : PROPS) {
            System.clearProperty(p);
        }
    }

    @Test
    public void systemPrefixedKeysAreInjectedUnlessAlreadySet() {
        System.setProperty("launcher.test.b", "fromCommandLine");
        Properties p = new Properties();
        p.setProperty("system.launcher.test.a", "1");
        p.setProperty("system.launcher.test.b", "2");
        p.setProperty("launcher.test.c", "3");
        SysPropsInjector.injectSystemProperties(p);
        assertEquals("1", System.getProperty("launcher.test.a"));
        assertEquals("fromCommandLine", System.getProperty("launcher.test.b"));
        assertNull(System.getProperty("launcher.test.c"));
    }

    @Test
    public void customPropertiesOverrideDefaults() throws IOException {
        File dir = Files.createTempDirectory("props").toFile();
        File def = write(new File(dir, "default.properties"), "a=1\nb=1\n");
        File custom = write(new File(dir, "custom.properties"), "b=2\n");
        Properties p = SysPropsInjector.loadProperties(def, custom);
        assertEquals("1", p.getProperty("a"));
        assertEquals("2", p.getProperty("b"));
        assertEquals("1", SysPropsInjector.loadProperties(def, new File(dir, "absent")).getProperty("b"));
    }

    @Test(expected = Error.class)
    public void missingDefaultPropertiesStopTheLaunch() throws IOException {
        SysPropsInjector.loadProperties(new File("absent.properties"), null);
    }

    @Test
    public void templateFolderLookupOrder() throws Exception {
        File state = Files.createTempDirectory("state").toFile();
        System.setProperty("com.dratetro.workgroup.statedir", state.getPath());
        System.setProperty("com.dratetro.workgroup.appdatadir", new File(state, "appdata").getPath());
        // no ./config in the module folder: the state dir itself, then its config subfolder
        write(new File(state, "config.ini"), "from=state\neclipse.ignoreApp=true\n");
        assertEquals("state", MainLaunchTest.launch().getProperty("from"));
        new File(state, "config").mkdir();
        write(new File(state, "config/config.ini"), "from=stateConfig\neclipse.ignoreApp=true\n");
        assertEquals("stateConfig", MainLaunchTest.launch().getProperty("from"));
        System.setProperty("com.dratetro.osgi.templateconfigdir", state.getPath());
        assertEquals("state", MainLaunchTest.launch().getProperty("from"));
        System.setProperty("com.dratetro.central.configdir", new File(state, "config").getPath());
        assertEquals("stateConfig", MainLaunchTest.launch().getProperty("from"));
    }

    private static File write(File f, String text) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }
}
