package com.dratetro.central.uicore.impl.mvc;

import java.util.Map;

/**
 * Carries data and variables for further processing
 *
 */
public interface Model {

    /**
     * These are the variables exposed to the template; FreeMarkerView passes this map to the
     * template unchanged.
     */
    Map<String, Object> getMap();

}
