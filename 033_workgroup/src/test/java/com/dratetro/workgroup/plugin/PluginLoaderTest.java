package com.dratetro.workgroup.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginLoaderTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private void makeModule(File dir, String file, String name, String specVersion) throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Module-Name", name);
        main.putValue("Module-Specification-Version", specVersion);
        Attributes plugin = new Attributes();
        plugin.putValue("Plugin-Class", "java.util.ArrayList");
        plugin.putValue("Plugin-Type", "list");
        plugin.putValue("Plugin-Description", name + " list");
        manifest.getEntries().put(name + "-plugin", plugin);
        new JarOutputStream(new FileOutputStream(new File(dir, file)), manifest).close();
    }

    @Test
    public void findsPluginsAndSkipsTooNewModules() throws Exception {
        File plugins = m_tmp.newFolder("plugins");
        makeModule(plugins, "current.jar", "current", "1.0");
        makeModule(plugins, "older.jar", "older", "0.9");
        makeModule(plugins, "newer.jar", "newer", "1.1");

        PluginLoader loader = PluginLoader.getInstance();
        loader.setAppPluginDir(plugins.getPath());

        Plugin[] found = loader.getPlugins("list");
        assertEquals(2, found.length);
        assertEquals(2, loader.getPluginModules().length);
        for (Plugin p : found) {
            assertSame(java.util.ArrayList.class, p.getPluginClass());
            assertEquals(p.getPluginName(), p.getPluginDescription().replace(" list", "-plugin"));
        }
        assertEquals(0, loader.getPlugins("other").length);
    }
}
