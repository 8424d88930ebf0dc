package com.dratetro.central.util.uiplugin;

import static org.junit.Assert.*;

import com.dratetro.central.util.uiplugin.reader.DefaultUIPluginReader;
import com.dratetro.central.util.uiplugin.reader.UIPluginValidator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UIPluginRulesTest {

    private static InputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    private static UIPlugin plugin(String name, String version, String body) throws IOException {
        return new DefaultUIPluginReader(new BundleInfo(name, 1, version), path -> null)
                .readUIPlugin(xml("<UIPlugin>" + body + "</UIPlugin>"));
    }

    private static List<String> paths(List<Import> imports) {
        List<String> r = new ArrayList<>();
        for (Import i : imports) {
            r.add(i.getFullPath());
        }
        return r;
    }

    @Test
    public void schemaAcceptsDescriptorAndRefusesBrokenOne() throws IOException {
        UIPluginValidator v = new UIPluginValidator();
        assertTrue(v.validateDocument(xml("<UIPlugin bundlePath=\"web\"><Import path=\"a.js\" type=\"js\"/>"
                + "<View type=\"v\"><Property name=\"productId\" value=\"x\"/></View><RootPage url=\"p.html\"/>"
                + "<Layouts><Layout id=\"l\" name=\"L\"><Model file=\"m.json\"/><Views><View type=\"v\"/></Views></Layout></Layouts>"
                + "</UIPlugin>")));
        assertFalse(v.validateDocument(xml("<UIPlugin><Import path=\"a.js\" type=\"exe\"/></UIPlugin>")));
        assertFalse(v.validateDocument(xml("<UIPlugin><Unknown/></UIPlugin>")));
        assertFalse(v.validateDocument(xml("<UIPlugin><View/></UIPlugin>")));
    }

    @Test
    public void collectsLibrariesByVersionOnceDespiteCycleWithCssFirst() throws IOException {
        UIPlugin a = plugin("a", "1.0.0", "<Dependency name=\"b\" version=\"1.0.0\"/><Import path=\"a.js\" type=\"js\"/>");
        UIPlugin b1 = plugin("b", "1.0.0.build3", "<Dependency name=\"a\"/><Import path=\"b.js\" type=\"js\"/><Import path=\"b.css\" type=\"css\"/>");
        UIPlugin b2 = plugin("b", "2.0.0", "<Import path=\"b2.js\" type=\"js\"/>");
        UIPlugin page = plugin("p", "1.0.0", "<RootPage url=\"x.html\"><Dependency name=\"a\"/><Import path=\"p.js\" type=\"js\"/></RootPage>");

        DependencyCollector c = new DependencyCollector(Arrays.asList(a, b1, b2, page), "agent");
        List<Import> imports = c.collectForPage(page.getRootPages().get(0));
        assertEquals(Arrays.asList("/b/1.0.0.build3/b.css", "/b/1.0.0.build3/b.js", "/a/1.0.0/a.js", "/p/1.0.0/p.js"), paths(imports));
    }

    @Test
    public void missingOrUnversionedLibraryTakesNewest() throws IOException {
        UIPlugin b1 = plugin("b", "1.0.0", "");
        UIPlugin b2 = plugin("b", "2.0.0.RELEASE", "");
        UIPlugin b3 = plugin("b", "2.0.0.beta", "");
        UIPlugin b4 = plugin("b", "1.5-SNAPSHOT", "");
        List<UIPlugin> all = Arrays.asList(b1, b2, b3, b4);
        assertSame(b2, DependencyCollector.resolveLibrary(all, new LibraryDependency("b", null)));
        assertSame(b2, DependencyCollector.resolveLibrary(all, new LibraryDependency("b", "3.0.0")));
        assertSame(b1, DependencyCollector.resolveLibrary(all, new LibraryDependency("b", "1.0.0.x")));
        assertNull(DependencyCollector.resolveLibrary(all, new LibraryDependency("c", null)));
    }

    @Test
    public void agentImportsOnlyForMatchingUserAgent() throws IOException {
        UIPlugin p = plugin("p", "1.0.0", "<Agent name=\"ff\" pattern=\".*Firefox.*\"/><Import path=\"ff.less\" type=\"less\" agent=\"ff\"/>"
                + "<RootPage url=\"x.html\"><Import path=\"all.js\" type=\"js\"/></RootPage>");
        RootPage page = p.getRootPages().get(0);
        List<UIPlugin> plugins = Collections.singletonList(p);
        assertEquals(Arrays.asList("/p/1.0.0/all.js"), paths(new DependencyCollector(plugins, "Chrome").collectForPageWithPlugins(page, plugins)));
        assertEquals(Arrays.asList("/p/1.0.0/ff.less", "/p/1.0.0/all.js"),
                paths(new DependencyCollector(plugins, "Mozilla Firefox").collectForPageWithPlugins(page, plugins)));
    }
}
