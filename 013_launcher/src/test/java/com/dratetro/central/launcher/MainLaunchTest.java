package com.dratetro.central.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.dratetro.central.launcher.runtime.BundleRefreshAndActivationManager;

/** Runs Main in a temporary folder on a template that lists SCR and its dependencies. */
public class MainLaunchTest {

    @Test
    public void mainWritesConfigAndStartsListedBundles() throws Exception {
        File tmp = Files.createTempDirectory("launch").toFile();
        File template = new File(tmp, "template");
        template.mkdir();
        try (FileWriter w = new FileWriter(new File(template, "config.ini"))) {
            w.write("osgi.bundles=" + jar("org.osgi.util.function") + "@start," + jar("org.osgi.util.promise") + "@start,"
                    + jar("org.osgi.service.component") + "@start," + jar("org.apache.felix.scr") + "@start,"
                    + jar("commons-lang") + "\neclipse.ignoreApp=true\nosgi.noShutdown=true\n");
        }
        File appData = new File(tmp, "appdata");
        System.setProperty("com.dratetro.central.configdir", template.getPath());
        System.setProperty("com.dratetro.workgroup.appdatadir", appData.getPath());
        try {
            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true));
            try {
                new Main().start(new String[] {"-verboseLauncher", "-configuration", new File(tmp, "wrong").getPath(), "-verboseLauncher"});
            } finally {
                System.setOut(out);
            }
            // every -verboseLauncher is taken out (and turns the launcher's log on); ours replaces the given -configuration
            String args = "eclipse args: [-configuration, " + new File(appData, "config").getAbsolutePath() + "]";
            assertTrue(printed.toString(), printed.toString().contains(args));

            Properties written = new Properties();
            try (FileInputStream in = new FileInputStream(new File(appData, "config/config.ini"))) {
                written.load(in);
            }
            assertEquals("true", written.getProperty("eclipse.ignoreApp"));
            String bundles = written.getProperty("osgi.bundles");
            assertTrue(bundles, bundles.contains("reference:file:/" + jar("org.apache.felix.scr") + "@start"));
            assertTrue(System.getProperty("osgi.configuration.area").contains(new File(appData, "config").getPath()));

            BundleContext context = EclipseStarter.getSystemBundleContext();
            assertEquals(Bundle.ACTIVE, bundle(context, "org.apache.felix.scr").getState());
            Bundle lang = bundle(context, "org.apache.commons.lang");
            assertTrue(lang.getState() != Bundle.ACTIVE);

            // the launcher bundle's manager starts the installed bundle that was not marked @start
            BundleRefreshAndActivationManager manager = new BundleRefreshAndActivationManager(context);
            manager.start();
            for (int i = 0; i < 100 && lang.getState() != Bundle.ACTIVE; i++) {
                Thread.sleep(100);
            }
            manager.stop();
            assertEquals(Bundle.ACTIVE, lang.getState());
        } finally {
            EclipseStarter.shutdown();
            System.clearProperty("com.dratetro.central.configdir");
            System.clearProperty("com.dratetro.workgroup.appdatadir");
        }
    }

    /** Runs Main (the framework is shut down again, the system properties restored) and returns the config.ini it wrote to the app data folder. */
    static Properties launch(String... args) throws Exception {
        Properties system = (Properties) System.getProperties().clone();
        try {
            new Main().start(args);
        } finally {
            EclipseStarter.shutdown();
            System.setProperties(system);
        }
        Properties written = new Properties();
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("com.dratetro.workgroup.appdatadir"), "config/config.ini"))) {
            written.load(in);
        }
        return written;
    }

    private static Bundle bundle(BundleContext context, String bsn) {
        for (Bundle b : context.getBundles()) {
            if (bsn.equals(b.getSymbolicName())) {
                return b;
            }
        }
        throw new AssertionError(bsn + " not installed");
    }

    /** The local path of a jar on the test class path, by artifactId. */
    private static String jar(String artifactId) throws IOException {
        Enumeration<URL> e = MainLaunchTest.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        while (e.hasMoreElements()) {
            String url = e.nextElement().toString();
            int end = url.indexOf("!/");
            if (!url.startsWith("jar:file:") || end < 0) {
                continue;
            }
            String path = url.substring("jar:file:".length(), end);
            if (new File(path).getName().startsWith(artifactId + "-")) {
                return new File(path).getPath();
            }
        }
        throw new AssertionError(artifactId + " not on the class path");
    }
}
