/*
 * Base for the UI core's MVC controllers. handleRequest wraps each subclass's handle: no-cache
 * headers are set before it and a shortcutsData model entry is added after it. The shortcut data
 * is rebuilt on every request as a JSON array string. It covers every registered UI plugin, giving
 * each plugin's own shortcuts first and then those declared by each of its views. Subclasses reach
 * shared services through getUiCoreService and build import lists with getImportViewModelBuilder.
 */
package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.Controller;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.util.uiplugin.ImportViewModelBuilder;
import com.dratetro.central.util.uiplugin.Shortcut;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.View;

import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public abstract class BaseController implements Controller {

    private final UICoreService uiCoreService;

    /**
     * Constructor
     *
     * @param uiCoreService a reference to the uiCoreService
     */
    public BaseController(final UICoreService uiCoreService) {
        super();

        this.uiCoreService = uiCoreService;
    }

    protected final UICoreService getUiCoreService() {
        return uiCoreService;
    }

    /**
     * Creates a new builder on each call, bound to the UI core's bundle context.
     */
    protected final ImportViewModelBuilder getImportViewModelBuilder() {
        return new ImportViewModelBuilder(getUiCoreService().getBundleContext());
    }

    @Override
    public ModelAndViewRef handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Headers are set before handle runs, because a subclass may redirect or write the body,
        // and that commits the response.
        disableCaching(response);
        ModelAndViewRef result = handle(request, response);
        // A null result means the subclass produced the response itself, for instance by
        // redirecting, so there is no model to add shortcuts to.
        if (result != null) {
            Map<String, Object> model = result.getMap();
            model.put("shortcutsData", readShortcuts());
        }
        return result;
    }

    protected abstract ModelAndViewRef handle(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * Each plugin adds its own shortcuts first and then one entry per view shortcut. View entries
     * also carry viewType, so a client can tell plugin-wide shortcuts from ones tied to a view
     * type. The array is serialized to a string so the template receives ready JSON.
     */
    private String readShortcuts() {
        JSONArray shortcuts = new JSONArray();
        Collection<UIPlugin> plugins = getUiCoreService().getUIPlugins();
        for (UIPlugin plugin : plugins) {
            for (Shortcut shortcut : plugin.getShortcuts()) {
                shortcuts.add(buildShortcutJson(shortcut));
            }

            // Views
            for (View view : plugin.getViews()) {
                for (Shortcut shortcut : view.getShortcuts()) {
                    Map shortcutJsonObject = buildShortcutJson(shortcut);
                    shortcutJsonObject.put("viewType", view.getType());
                    shortcuts.add(shortcutJsonObject);
                }
            }
        }
        StringWriter writer = new StringWriter();
        shortcuts.write(writer);
        return writer.toString();
    }

    /**
     * LinkedHashMap keeps id as the first key of the serialized object. Each of the three default
     * key fields is added only when it is non-null, so absent ones are left out instead of being
     * written as null.
     */
    private Map buildShortcutJson(Shortcut shortcut) {
        Map shortcutJsonObject = new LinkedHashMap();
        shortcutJsonObject.put("id", shortcut.getId());
        if (shortcut.getDefaultKeys() != null) {
            shortcutJsonObject.put("defaultKeys", shortcut.getDefaultKeys());
        }
        if (shortcut.getDefaultWin() != null) {
            shortcutJsonObject.put("defaultWin", shortcut.getDefaultWin());
        }
        if (shortcut.getDefaultMac() != null) {
            shortcutJsonObject.put("defaultMac", shortcut.getDefaultMac());
        }
        return shortcutJsonObject;
    }

    /**
     * addHeader is used instead of setHeader so every Cache-Control directive accumulates as a
     * separate header value. An Expires date of 0 is the epoch, which is already in the past.
     */
    private void disableCaching(HttpServletResponse response) {
        response.setDateHeader("Expires", 0);
        response.addHeader("Cache-Control", "no-cache"); // HTTP 1.1
        response.addHeader("Cache-Control", "private"); //HTTP 1.1
        response.addHeader("Cache-Control", "no-store"); // HTTP 1.1
        response.addHeader("Cache-Control", "must-revalidate"); // HTTP 1.1
        response.addHeader("Cache-Control", "max-stale=0"); // HTTP 1.1
        response.addHeader("Cache-Control", "post-check=0"); // HTTP 1.1
        response.addHeader("Cache-Control", "pre-check=0"); //HTTP 1.1
        response.addHeader("Pragma", "no-cache"); // HTTP 1.0.
    }
}
