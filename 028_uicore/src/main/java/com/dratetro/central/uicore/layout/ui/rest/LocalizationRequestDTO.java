package com.dratetro.central.uicore.layout.ui.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST localization/uiplugin: the plugin ids whose strings are asked for.
 */
public class LocalizationRequestDTO {

    private List<String> ids = new ArrayList<>();

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
