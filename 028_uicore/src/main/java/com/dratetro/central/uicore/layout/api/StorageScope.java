package com.dratetro.central.uicore.layout.api;

/**
 * DefaultLayoutResolver forces SYSTEM for system-only layouts, whatever scope was requested.
 */
public enum StorageScope {
    /**
     * Layout data is provided by system
     */
    SYSTEM,
    /**
     * Layout data is provided by layout storage
     */
    USER
}
