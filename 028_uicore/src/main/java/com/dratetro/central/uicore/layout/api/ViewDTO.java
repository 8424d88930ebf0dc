/*
 * Holds a view type and a map of string properties for passing between components, with only
 * constructors, getters and setters.
 */
package com.dratetro.central.uicore.layout.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A basic view data transfer object
 */
public class ViewDTO {
    private String viewType;
    /**
     * Starts as an empty mutable map. The two-argument constructor and setProperties store the
     * caller's map itself without copying, so later changes made through either reference are
     * shared.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    public ViewDTO() {
    }

    public ViewDTO(String type) {
        this.viewType = type;
    }

    public ViewDTO(String viewType, Map<String, String> properties) {
        this.viewType = viewType;
        this.properties = properties;
    }

    public String getViewType() {
        return viewType;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
