package com.dratetro.central.launcher;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.central.launcher.it.RunningLauncher;

/** The README start command, run from the assembled target/central. */
public class LauncherIT {

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
    }

    @Test
    public void equinoxRunsScrAndTheLauncherBundleFromTheGeneratedConfig() throws Exception {
        String ss = RunningLauncher.console("ss");
        assertTrue(ss, ss.matches("(?s).*\\d+\\s+ACTIVE\\s+org\\.apache\\.felix\\.scr_.*"));
        assertTrue(ss, ss.matches("(?s).*\\d+\\s+ACTIVE\\s+com\\.dratetro\\.013_launcher_.*"));
        String config = new String(Files.readAllBytes(new File(RunningLauncher.appDataDir(), "config/config.ini").toPath()));
        assertTrue(config, config.contains("eclipse.ignoreApp=true"));
        assertTrue(config, config.contains("org.apache.felix.scr.jar@start"));
    }
}
