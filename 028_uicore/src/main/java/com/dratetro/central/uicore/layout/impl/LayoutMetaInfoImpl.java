/*
 * Captures a layout's ID, name, description and vendor as meta information, and localizes the name
 * and description per locale on each call.
 */
package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.layout.api.LayoutMetaInfo;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.utility.l10n.LocalizedString;
import com.dratetro.central.utility.l10n.Localizer;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class LayoutMetaInfoImpl implements LayoutMetaInfo {

    private final LocalizedString description;
    private final String vendorId;
    private final LocalizedString name;
    private final String id;
    private final Localizer localizer;

    public LayoutMetaInfoImpl(Layout layout, Localizer localizer) {
        this.localizer = localizer;
        this.id = layout.getId();
        this.name = layout.getName();

        // A missing "@description" property becomes an empty key rather than null before it is
        // passed to the localizer.
        String descriptionKey = StringUtils.trimToEmpty(layout.getProperties().get("@description"));
        this.description = this.localizer.createLocalizedString(descriptionKey, "");

        // A missing or blank vendor property yields an empty string, so getVendorId never returns
        // null.
        this.vendorId = StringUtils.trimToEmpty(layout.getProperties().get("vendor"));
    }
    
    @Override
    public String getId() {
        return id;
    }

    public String getName(Locale locale) {
        return name.localize(locale);
    }

    public String getDescription(Locale locale) {
        return description.localize(locale);
    }

    public String getVendorId() {
        return vendorId;
    }

}
