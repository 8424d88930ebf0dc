package com.dratetro.central.uicore.impl;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.localization.LocalizationService;

import java.io.StringWriter;
import java.util.ResourceBundle;

import net.sf.json.JSONObject;

/**
 * Accesses the Localization Service, getting all localized members depending on locale.
 * These are then put in a JSONObject which is then printed to a string and returned.
 * 
 * 
 */
public class LocalizationDataImporter {
    
    private final LocalizationService localizationService;

    public LocalizationDataImporter(LocalizationService localizationService) {
        this.localizationService = localizationService;        
    }

    /**
     * Finds all localization members depending on locale.
     * 
     * @param userInfo
     * @return A JSONObject string to put directly in the "localization" tag.
     */
    public String toJSONString(UserInfo userInfo) {
        
        // Stays empty when there is no localization service, so the result is then "{}".
        JSONObject resultMap = new JSONObject();
        
        if (localizationService != null) {
            // Every bundle id appears in the output, with an empty object when no bundle exists
            // for the user's locale. Result shape: {"bundleId": {"key": "text"}}.
            for (final String id : localizationService.getAllBundleKeys()) {
                JSONObject map = new JSONObject();
                ResourceBundle localization = localizationService.getLocalization(id, userInfo.getLocale());
                if (localization != null) {
                    for(String key : localization.keySet()) {
                        // ResourceBundle keys are unique, so accumulate stores each key once as a
                        // plain string.
                        map.accumulate(key, localization.getString(key));
                    }
                }
                resultMap.put(id, map);
            }
        }
        StringWriter writer = new StringWriter();
        resultMap.write(writer);
        return writer.toString();        
    }
}
