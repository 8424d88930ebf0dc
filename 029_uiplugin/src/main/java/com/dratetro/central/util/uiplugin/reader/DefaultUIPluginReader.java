/*
 * Turns a UI plug-in XML descriptor into a UIPlugin by walking its root element in a fixed order
 * and feeding each section into one UIPluginBuilder. The section readers are imports, exports,
 * plug-in dependencies, views, view extensions, root pages, layouts, agents and shortcuts. Views,
 * view extensions and root pages each carry their own dependencies and imports through the
 * DependencyBuilder they return. Each import path is checked against the ResourceProvider under
 * the plug-in's bundle path, and a missing resource only produces a warning. Layouts are handed to
 * LayoutReader, which shares this reader's resources, localizer and DataValidator.
 */
package com.dratetro.central.util.uiplugin.reader;

import com.dratetro.central.util.uiplugin.Agent;
import com.dratetro.central.util.uiplugin.BundleInfo;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.Shortcut;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.builder.Context;
import com.dratetro.central.util.uiplugin.builder.DependencyBuilder;
import com.dratetro.central.util.uiplugin.builder.PageBuilder;
import com.dratetro.central.util.uiplugin.builder.UIPluginBuilder;
import com.dratetro.central.util.uiplugin.builder.ViewBuilder;
import com.dratetro.central.util.uiplugin.builder.ViewExtensionBuilder;
import com.dratetro.central.utility.ApplicationContext;
import com.dratetro.central.utility.ApplicationMode;
import com.dratetro.central.utility.l10n.Localizations;
import com.dratetro.central.utility.l10n.Localizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A default implementation for a {@link UIPluginReader}.
 *
 */
public class DefaultUIPluginReader implements UIPluginReader {

    private static final Logger LOG = Logger.getLogger(DefaultUIPluginReader.class.getName());

    private static final String IMPORT_TAG = "Import";
    private static final String EXPORT_TAG = "Export";
    private static final String PATH_ATTRIBUTE = "path";
    private static final String DEBUG_PATH = "debugPath";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String AGENT_ATTRIBUTE = "agent";
    private static final String FORCE_RELOAD_ATTRIBUTE = "forceReload";

    private static final String VIEW_TAG = "View";
    private static final String VIEW_EXT_TAG = "ViewExtension";
    private static final String NAME_ATTRIBUTE = "name";

    private static final String BUNDLE_PATH_ATTRIBUTE = "bundlePath";
    private static final String UNSECURED_ATTRIBUTE = "unsecured";

    private static final String ROOT_PAGE_TAG = "RootPage";
    private static final String URL_ATTRIBUTE = "url";

    private static final String DEPENDENCY_TAG = "Dependency";
    private static final String VERSION_ATTRIBUTE = "version";

    private static final String AGENT_TAG = "Agent";

    private static final String SHORTCUT_TAG = "Shortcut";
    private static final String ID_ATTRIBUTE = "id";
    private static final String DEFAULT_KEYS_ATTRIBUTE = "defaultKeys";
    private static final String DEFAULT_WIN_ATTRIBUTE = "defaultWin";
    private static final String DEFAULT_MAC_ATTRIBUTE = "defaultMac";

    private static final String PATTERN_ATTRIBUTE = "pattern";

    /**
     * Read once when the class is initialised, so a later change of the application mode is not
     * seen by readers. In DEVELOPMENT mode an Import's debugPath replaces its path.
     */
    private static final ApplicationMode USED_MODE = ApplicationContext.getMode();

    /**
     * Owned by the caller and changed while parsing: parseDocument writes the descriptor's bundle
     * path into it.
     */
    private final BundleInfo bundleInfo;
    private final ResourceProvider resources;
    private final Localizer localizer;

    /**
     * One instance is shared with every LayoutReader this reader creates.
     */
    private final DataValidator validator = new DataValidator();
    private PropertyReader propertyReader = new PropertyReader();

    /**
     * Creates a new instances of the reader.
     *
     * @param bundleInfo
     *          the bundle information.
     * @param resources
     *          the application resources.
     */
    public DefaultUIPluginReader(BundleInfo bundleInfo, ResourceProvider resources) {
        // No localizer is given here, so Localizations.nullLocalizer() is passed on in its place.
        this(bundleInfo, resources, Localizations.nullLocalizer());
    }

    /**
     * Creates a new instances of the reader.
     *
     * @param bundleInfo
     *          the bundle information.
     * @param resources
     *          the application resources.
     * @param localizer
     *        the localization service.
     */
    public DefaultUIPluginReader(BundleInfo bundleInfo, ResourceProvider resources, Localizer localizer) {
        // Only bundleInfo and resources are checked; localizer may be null, and LayoutReader
        // accepts a null localizer.
        if (bundleInfo == null) {
            throw new NullPointerException("bundleInfo");
        }
        if (resources == null) {
            throw new NullPointerException("resources");
        }
        this.bundleInfo = bundleInfo;
        this.resources = resources;
        this.localizer = localizer;
    }

    @Override
    public UIPlugin readUIPlugin(InputStream stream) throws IOException {
        try {
            // Parser errors are rethrown as IOException with bundleInfo in the message.
            // IOExceptions from reading the stream or from LayoutReader pass through unchanged.
            return parseDocument(stream);
        } catch (JDOMException e) {
            throw new IOException("Error in XML Parser for " + bundleInfo, e); //$NON-NLS-1$
        }

    }

    /**
     *
     * @return a UIPlugin instance which is ready to use.
     */
    private UIPlugin parseDocument(InputStream in) throws IOException, JDOMException {

        SAXBuilder b = new SAXBuilder();
        // external entities are not resolved
        b.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Both external general and parameter entities are turned off, so entity references in the
        // descriptor are not loaded from outside sources.
        b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document d = b.build(in);
        Element root = d.getRootElement();

        String bundlePath = root.getAttributeValue(BUNDLE_PATH_ATTRIBUTE);
        // A missing bundlePath attribute becomes the empty string. It is stored in bundleInfo
        // before any builder is made.
        if (bundlePath == null) {
            bundlePath = "";
        }
        bundleInfo.setBundlePath(bundlePath);

        // a bundle is secured in default case.
        String unsecured = root.getAttributeValue(UNSECURED_ATTRIBUTE);
        boolean secured = true;
        // Only the exact, case-sensitive value "true" turns security off; "TRUE", "yes" or no
        // attribute leave the plug-in secured.
        if (unsecured != null && unsecured.equals("true")) {
            secured = false;
        }

        UIPluginBuilder uiPlugin = new UIPluginBuilder().bundle(bundleInfo);
        uiPlugin.localization(localizer);
        // The bundle path must be set on the builder before the sections are read, because
        // validateImport resolves every import against uiPlugin.bundlePath().
        uiPlugin.secured(secured).bundlePath(bundlePath);

        // extract the libraries which are loaded by default:
        extractLibraryImports(root, uiPlugin);

        // extract declared export paths:
        extractExportPaths(root, uiPlugin);

        // extract UI plug-in specific dependencies:
        for (Object element : root.getChildren(DEPENDENCY_TAG)) {
            Element depE = (Element) element;
            String depName = depE.getAttributeValue(NAME_ATTRIBUTE);
            String depVer = depE.getAttributeValue(VERSION_ATTRIBUTE);
            // Plug-in level dependency. A missing name or version attribute is passed to the
            // builder as null.
            uiPlugin.addLibraryDependency(depName, depVer);
        }

        extractViews(root, uiPlugin);

        extractViewExtensions(root, uiPlugin);

        extractRootPages(root, uiPlugin);

        extractLayouts(root, uiPlugin);

        extractAgentDefinitions(root, uiPlugin);

        extractShortcuts(root, uiPlugin);

        // Built only after every section has been added.
        return uiPlugin.create();
    }

    private void extractShortcuts(Element root, UIPluginBuilder uiPlugin) {
        for (Shortcut s : retrieveShortcuts(root)) {
            uiPlugin.addShortcut(s);
        }
    }

    /**
     * Used both for the root element and for each View element. Only direct Shortcut children are
     * read, and missing attributes are passed on as null.
     */
    private List<Shortcut> retrieveShortcuts(Element root) {
        List<Shortcut> result = new LinkedList<Shortcut>();
        for (Object o : root.getChildren(SHORTCUT_TAG)) {
            Element shortcutE = (Element) o;
            String shortcutId = shortcutE.getAttributeValue(ID_ATTRIBUTE);
            String defaultKeys = shortcutE.getAttributeValue(DEFAULT_KEYS_ATTRIBUTE);
            String defaultWin = shortcutE.getAttributeValue(DEFAULT_WIN_ATTRIBUTE);
            String defaultMac = shortcutE.getAttributeValue(DEFAULT_MAC_ATTRIBUTE);
            result.add(new Shortcut(shortcutId, defaultKeys, defaultWin, defaultMac));
        }

        return result;
    }

    private void extractLayouts(Element root, UIPluginBuilder uiPlugin) throws IOException {

        // getChild returns just the first Layouts element, so any later Layouts elements are
        // ignored. Without one, no layouts are set on the builder.
        Element el = root.getChild("Layouts");
        if (el != null) {
            LayoutReader reader = new LayoutReader(resources, localizer, validator);
            // Throws IOException when a layout has neither name nor localizedName. That aborts the
            // whole descriptor.
            Collection<Layout> layouts = reader.readLayouts(el);
            uiPlugin.layouts(layouts);
        }
    }

    @SuppressWarnings("unchecked")
    private void extractExportPaths(Element root, UIPluginBuilder uiPlugin) {
        for (Object o : root.getChildren(EXPORT_TAG)) {
            Element exportE = (Element) o;
            // A missing path attribute is added as a null export path.
            String resPath = exportE.getAttributeValue(PATH_ATTRIBUTE);
            uiPlugin.addExportPath(resPath);
        }
    }

    /**
     * Top-level Import elements. In DEVELOPMENT mode, debugPath is used when present and path
     * otherwise; in other modes only path is used. The chosen path is both checked and registered.
     */
    private void extractLibraryImports(Element root, final UIPluginBuilder uiPlugin) {
        for (Object o : root.getChildren(IMPORT_TAG)) {
            Element imp = (Element) o;
            String resPath = imp.getAttributeValue(PATH_ATTRIBUTE);
            String typeString = imp.getAttributeValue(TYPE_ATTRIBUTE);
            String agent = imp.getAttributeValue(AGENT_ATTRIBUTE);

            if (USED_MODE.equals(ApplicationMode.DEVELOPMENT)) {
                String debugPath = imp.getAttributeValue(DEBUG_PATH);
                String usedPath = debugPath == null ? resPath : debugPath;
                validateImport(usedPath, uiPlugin);
                // forceReload is true only when the attribute reads "true" in any case; no
                // attribute means false.
                resolveAgentSpecificImport(uiPlugin, usedPath, typeString, agent, extractForceReload(imp));
            } else {
                validateImport(resPath, uiPlugin);
                resolveAgentSpecificImport(uiPlugin, resPath, typeString, agent, extractForceReload(imp));
            }
        }
    }

    /**
     * Fans one import out per agent. For agent="ie,firefox" two imports are added, with agents
     * "ie" and "firefox". Parts are not trimmed, so "ie, firefox" gives " firefox". A missing
     * agent adds one import with a null agent.
     */
    private void resolveAgentSpecificImport(DependencyBuilder uiPlugin, String resPath, String typeString,
      String agent, boolean forceReload) {
        if (agent != null) {
            String[] agents = agent.split(",");
            for (String a : agents) {
                uiPlugin.addImport(resPath, typeString, a, forceReload);
            }
        } else {
            uiPlugin.addImport(resPath, typeString, agent, forceReload);
        }
    }

    private void extractViewExtensions(Element root, UIPluginBuilder uiPlugin) {
        for (Object o : root.getChildren(VIEW_EXT_TAG)) {
            Element viewE = (Element) o;
            String viewType = viewE.getAttributeValue(TYPE_ATTRIBUTE);

            // View extensions get dependencies and imports but, unlike views, no shortcuts or
            // properties.
            ViewExtensionBuilder view = uiPlugin.addViewExtension(viewType);
            collectViewInfo(uiPlugin, viewE, view);
        }
    }

    private void extractAgentDefinitions(Element root, UIPluginBuilder uiPlugin) {
        for (Object o : root.getChildren(AGENT_TAG)) {
            Element agentE = (Element) o;
            String agentName = agentE.getAttributeValue(NAME_ATTRIBUTE);
            String agentPattern = agentE.getAttributeValue(PATTERN_ATTRIBUTE);
            // Name and pattern are passed to Agent.create as read, possibly null.
            uiPlugin.addAgent(Agent.create(agentName, agentPattern));
        }
    }

    private void extractViews(Element root, UIPluginBuilder uiPlugin) {
        for (Object o : root.getChildren(VIEW_TAG)) {
            Element viewE = (Element) o;

            String viewType = viewE.getAttributeValue(TYPE_ATTRIBUTE);

            // For each view the order is shortcuts, then dependencies and imports, then
            // properties, and the property check last, because checkProperties reads what
            // view.properties(...) stored.
            ViewBuilder view = uiPlugin.addView(viewType);
            for (Shortcut s : retrieveShortcuts(viewE)) {
                view.addShortcut(s);
            }
            collectViewInfo(uiPlugin, viewE, view);
            // collectProperties sets "type" last, so a Property element named "type" is
            // overwritten by the View's type attribute.
            view.properties(collectProperties(viewE, view.type()));
            checkProperties(view.type(), view.properties());
        }
    }

    private void checkProperties(String type, Map<String, String> properties) {
        // Checks run only when WARNING is loggable, and they never reject a view. They report a
        // missing productId, and a view with showMenu "true" that has no "@menuName" property.
        if (LOG.isLoggable(Level.WARNING)) {
            StringBuilder warnings = new StringBuilder();
            if (!properties.containsKey("productId")) {
                warnings.append("\t'").append("productId")
                        .append("': Example values: 'interplay', 'inews', 'uls' \n");
            }
            if ("true".equals(properties.get("showMenu"))
                    && !properties.containsKey("@menuName")) {
                warnings.append("\t'").append("@menuName")
                        .append("': View is specified to be shown in the Menu but localized menu name is missing.");
            }
            if (warnings.length() > 0) {
                // The header is prepended only when at least one warning was collected, so a
                // complete view logs nothing.
                warnings.insert(0, "View '" + type + "': does not specify property: \n");
                LOG.warning(warnings.toString());
            }
        }
    }

    private Map<String, String> collectProperties(Element viewE, String type) {
        Map<String, String> map = propertyReader.collectProperties(viewE);
        // The returned map comes from PropertyReader and is changed in place here.
        map.put("type", type);
        return map;
    }

    /**
     * Shared by views and view extensions. Dependencies and imports go to the view's builder, but
     * import paths are checked against the plug-in builder's bundle path.
     */
    private void collectViewInfo(UIPluginBuilder uiPlugin, Element viewE, DependencyBuilder view) {
        // extract each services dependency:
        for (Object element : viewE.getChildren(DEPENDENCY_TAG)) {
            Element depE = (Element) element;
            String depName = depE.getAttributeValue(NAME_ATTRIBUTE);
            String depVer = depE.getAttributeValue(VERSION_ATTRIBUTE);
            view.addLibraryDependency(depName, depVer);
        }
        for (Object o : viewE.getChildren(IMPORT_TAG)) {
            Element imp = (Element) o;
            String type = imp.getAttributeValue(TYPE_ATTRIBUTE);
            String path = imp.getAttributeValue(PATH_ATTRIBUTE);
            String agent = imp.getAttributeValue(AGENT_ATTRIBUTE);
            // Same rule as extractForceReload: Boolean.valueOf gives true only for "true" in any
            // case.
            boolean forceReload = Boolean.valueOf(imp.getAttributeValue(FORCE_RELOAD_ATTRIBUTE));

            // The path choice is the same as for top-level imports. In DEVELOPMENT mode a
            // debugPath wins; otherwise path is used.
            if (USED_MODE.equals(ApplicationMode.DEVELOPMENT)) {
                String debugPath = imp.getAttributeValue(DEBUG_PATH);
                String usedPath = debugPath == null ? path : debugPath;
                validateImport(usedPath, uiPlugin);
                resolveAgentSpecificImport(view, usedPath, type, agent, forceReload);
            } else {
                validateImport(path, uiPlugin);
                resolveAgentSpecificImport(view, path, type, agent, forceReload);
            }
        }
    }

    private void extractRootPages(Element root, UIPluginBuilder uiPlugin) {
        for (Object o : root.getChildren(ROOT_PAGE_TAG)) {
            Element rElem = (Element) o;
            String pageName = rElem.getAttributeValue(URL_ATTRIBUTE);
            // The page is keyed by its url attribute. Its own Dependency and Import children are
            // then added to the returned PageBuilder.
            PageBuilder rootPage = uiPlugin.addRootPage(pageName);

            for (Object o1 : rElem.getChildren(DEPENDENCY_TAG)) {
                Element depE = (Element) o1;
                String depName = depE.getAttributeValue(NAME_ATTRIBUTE);
                String depVer = depE.getAttributeValue(VERSION_ATTRIBUTE);
                rootPage.addLibraryDependency(depName, depVer);
            }

            for (Object o1 : rElem.getChildren(IMPORT_TAG)) {
                Element imp = (Element) o1;
                String path = imp.getAttributeValue(PATH_ATTRIBUTE);
                String type = imp.getAttributeValue(TYPE_ATTRIBUTE);

                String agent = imp.getAttributeValue(AGENT_ATTRIBUTE);

                // Same path choice and agent fan-out as for views and top-level imports.
                if (USED_MODE.equals(ApplicationMode.DEVELOPMENT)) {
                    String debugPath = imp.getAttributeValue(DEBUG_PATH);
                    String usedPath = debugPath == null ? path : debugPath;
                    validateImport(usedPath, uiPlugin);
                    resolveAgentSpecificImport(rootPage, usedPath, type, agent, extractForceReload(imp));
                } else {
                    validateImport(path, uiPlugin);
                    resolveAgentSpecificImport(rootPage, path, type, agent, extractForceReload(imp));
                }
            }
        }
    }
    
    private void validateImport(String path, UIPluginBuilder uiPlugin) {
      // The path is formed by joining the trimmed bundle path and the import path with "/". For
      // bundle path "web" and path "app.js" this gives "web/app.js". An empty bundle path gives
      // "/app.js".
      String pathInBundle = StringUtils.trimToEmpty(uiPlugin.bundlePath()) + "/" + path;
      // A warning is logged only when the resource is missing and the raw path is not a URI by
      // Context.isUri. The import is registered either way.
      if (resources.getResource(pathInBundle) == null && !Context.isUri(path)) {
        LOG.log(Level.WARNING, String.format("Import [%s] for UIPlugin dependency [%s:%s] is not found", pathInBundle,
            uiPlugin.bundle().getName(), uiPlugin.bundle().getVersion()));
      }
    }
    
    private boolean extractForceReload(Element element) {
        // Boolean.valueOf gives false for null and for anything other than "true", ignoring case.
        return Boolean.valueOf(element.getAttributeValue(FORCE_RELOAD_ATTRIBUTE));
    }
}
