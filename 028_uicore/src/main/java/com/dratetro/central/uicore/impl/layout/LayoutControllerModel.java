package com.dratetro.central.uicore.impl.layout;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.api.LayoutUnavailableException;
import com.dratetro.central.uicore.layout.api.StorageScope;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.Layout;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Supplies the locale, layouts, imports and role-to-layout mapping used by LayoutController and
 * RoleSwitcher.
 */
public interface LayoutControllerModel {

    Locale getLocale(HttpSession session);

    /**
     * Resolve a layout according to the given arguments, a layout may be fetched from a variety of places
     * depending on how/where this application is used.
     * 
     * @throws LayoutUnavailableException 
     */
    
    Layout resolveLayout(HttpServletRequest request, String id, StorageScope scope) throws LayoutUnavailableException;

    List<Import> collectImports(Layout layout);

    List<Import> collectImports(Layout layout, String userAgent);

    /**
     * Keys are role ids and values are layout ids. The iteration order decides RoleSwitcher's
     * fallback role.
     */
    Map<String, Set<String>> getRoleToLayoutMapping(UserSession userSession);
}
