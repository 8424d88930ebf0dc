package com.dratetro.central.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.central.launcher.it.RunningLauncher;
import com.dratetro.central.launcher.it.WebSession;

/** 029_uiplugin descriptors in the running launcher: a bundle's UIPlugin.xml joins and leaves the plugin registry. */
public class UIPluginIT {

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForBundle("com.dratetro.central.UICore", 60000);
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
    }

    private static File bundle(String name, String descriptor) throws Exception {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", name);
        a.putValue("Bundle-Version", "2.1.0");
        File jar = File.createTempFile(name, ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            out.putNextEntry(new JarEntry("META-INF/UIPlugin.xml"));
            out.write(descriptor.getBytes("UTF-8"));
            out.putNextEntry(new JarEntry("web/it.js"));
            out.write("var it = 1;".getBytes("UTF-8"));
        }
        return jar;
    }

    private static String install(File jar, String name) throws Exception {
        RunningLauncher.console("install " + jar.toURI());
        Matcher id = Pattern.compile("(?m)^(\\d+)\\s+\\w+\\s+" + Pattern.quote(name) + "_").matcher(RunningLauncher.console("ss " + name));
        assertTrue(id.find());
        RunningLauncher.console("start " + id.group(1));
        return id.group(1);
    }

    /** Whether GET path answers (within 10 s) with a body that contains the text, or no longer does. */
    private static boolean answers(WebSession s, String path, String text, boolean expected) throws Exception {
        for (int i = 0; i < 40; i++) {
            if (s.get(path).body().contains(text) == expected) {
                return true;
            }
            Thread.sleep(250);
        }
        return false;
    }

    private static boolean registryContains(WebSession s, String name, boolean expected) throws Exception {
        return answers(s, "/deprecated-api/pluginRegistry", "\"name\":\"" + name + "\"", expected);
    }

    @Test
    public void aSecondPluginBundleAppearsInTheRegistryAndDisappearsWhenStopped() throws Exception {
        WebSession s = new WebSession();
        assertEquals("/", WebSession.location(s.login("Administrator", "admin")));
        String id = install(bundle("it.ui.plugin", "<UIPlugin bundlePath=\"web\"><View type=\"it-view\"><Import path=\"it.js\" type=\"js\"/></View></UIPlugin>"),
                "it.ui.plugin");
        assertTrue(registryContains(s, "it.ui.plugin", true));
        assertTrue(answers(s, "/it.ui.plugin/2.1.0/it.js", "var it = 1;", true));
        assertTrue(s.get("/view/it-view").body().contains("/it.ui.plugin/2.1.0/it.js"));
        RunningLauncher.console("stop " + id);
        assertTrue(registryContains(s, "it.ui.plugin", false));
        RunningLauncher.console("uninstall " + id);
    }

    @Test
    public void aDescriptorThatBreaksTheSchemaIsRefused() throws Exception {
        WebSession s = new WebSession();
        s.login("Administrator", "admin");
        String id = install(bundle("it.broken.plugin", "<UIPlugin><View/></UIPlugin>"), "it.broken.plugin");
        for (int i = 0; i < 40 && !RunningLauncher.output().contains("Error validating UIPlugin.xml in it.broken.plugin"); i++) {
            Thread.sleep(250);
        }
        assertTrue(RunningLauncher.output().contains("Error validating UIPlugin.xml in it.broken.plugin"));
        assertTrue(registryContains(s, "it.broken.plugin", false));
        RunningLauncher.console("uninstall " + id);
    }
}
