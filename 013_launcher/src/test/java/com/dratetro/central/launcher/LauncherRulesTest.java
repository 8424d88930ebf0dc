package com.dratetro.central.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class LauncherRulesTest {

    private static final String[] PROPS = {"com.dratetro.central.configdir", "com.dratetro.osgi.templateconfigdir",
            "com.dratetro.workgroup.statedir", "launcher.test.a", "launcher.test.b"};

    @After
    public void clearProperties() {
        for (String p : PROPS) {
            System.clearProperty(p);
        }
    }

    @Test
    public void verboseLauncherIsRemovedEverywhere() {
        List<String> args = new Main().parseArguments(new String[] {"-verboseLauncher", "-console", "-verboseLauncher"});
        assertEquals(Arrays.asList("-console"), args);
    }

    @Test
    public void firstConfigurationWithValueIsReplacedByOurs() {
        List<String> args = new Main().parseArguments(new String[] {"-configuration", "old", "-console"});
        new Main().appendConfigToArgs(args, new File("/app/config"));
        assertEquals(Arrays.asList("-console", "-configuration", new File("/app/config").getAbsolutePath()), args);

        List<String> dangling = new Main().parseArguments(new String[] {"-configuration"});
        new Main().appendConfigToArgs(dangling, new File("/app/config"));
        assertEquals(Arrays.asList("-configuration", "-configuration", new File("/app/config").getAbsolutePath()), dangling);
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
    public void templateFolderLookupOrder() throws IOException {
        File state = Files.createTempDirectory("state").toFile();
        System.setProperty("com.dratetro.workgroup.statedir", state.getPath());
        // no ./config in the module folder: the state dir itself, then its config subfolder
        assertEquals(state, new Main().findSourceConfigFolder());
        File stateConfig = new File(state, "config");
        stateConfig.mkdir();
        assertEquals(stateConfig, new Main().findSourceConfigFolder());
        System.setProperty("com.dratetro.osgi.templateconfigdir", "/templates");
        assertEquals(new File("/templates"), new Main().findSourceConfigFolder());
        System.setProperty("com.dratetro.central.configdir", "/central");
        assertEquals(new File("/central"), new Main().findSourceConfigFolder());
    }

    private static File write(File f, String text) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }
}
