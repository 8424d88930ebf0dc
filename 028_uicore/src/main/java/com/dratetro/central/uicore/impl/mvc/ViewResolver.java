package com.dratetro.central.uicore.impl.mvc;

/**
 * Resolves a view by the template path given in the {@link ModelAndViewRef}.
 *
 * @see com.dratetro.central.uicore.impl.mvc.View
 */
public interface ViewResolver {

    /**
     * Reverse view resolution by given path
     *
     * @param viewName Name used by {@link ModelAndViewRef} for view to be resolved
     * @return resolved {@link com.dratetro.central.uicore.impl.mvc.View} implementation
     * @throws ViewNotResolvedException when the view cannot be resolved
     */
    View resolve(String viewName) throws ViewNotResolvedException;

}
