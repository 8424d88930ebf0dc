package com.dratetro.central.uicore.impl.mvc;

import java.util.Collections;
import java.util.Map;

/**
 * Every {@link Controller} has to
 * form ModelAndView implementation in order to pass it further on for
 * view resolution and processing.
 */
public final class ModelAndViewRef implements Model{

    private final String templatePath;
    private final Map<String, Object> modelMap;

    /**
     * The map is stored as given, so later changes to it show up in the rendered output.
     */
    public ModelAndViewRef(String templatePath, Map<String, Object> modelMap) {
        this.templatePath = templatePath;
        this.modelMap = modelMap;
    }

    public ModelAndViewRef(String templatePath, String modelObjectKey, Object modelObject) {
        // A singleton map cannot be modified, so no entries can be added to this model later.
        this(templatePath, Collections.singletonMap(modelObjectKey, modelObject));
    }

    public String getTemplatePath() {
        return templatePath;
    }

    @Override
    public final Map<String, Object> getMap() {
        return modelMap;
    }
}
