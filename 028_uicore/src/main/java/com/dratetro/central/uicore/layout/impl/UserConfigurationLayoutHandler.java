/*
 * Stores per-user layout data through the ConfigurationService, keyed by the session ID and user
 * name. The last selected layout ID lives under the field "layout-last-selected", and each
 * layout's JSON goes under a key built by LayoutDeSerializer. Each method does nothing, or returns
 * null, when either the session or the service is null.
 */
package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.Data;
import com.dratetro.central.configuration.api.Factory;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.utility.l10n.LocalizedString;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public final class UserConfigurationLayoutHandler implements
        UserLayoutResolver {

    private final ConfigurationService service;

    public UserConfigurationLayoutHandler(ConfigurationService service) {
        this.service = service;
    }

    @Override
    public String getLastUserLyout(UserSession userSession) {
        if(userSession != null && service != null) {
            Data data = service.getUserData(userSession.getSessionId(), userSession.getUserName());
            // A blank stored value is treated as never having selected a layout and becomes null.
            return StringUtils.trimToNull(data.getField("layout-last-selected"));
        }
        return null;
    }

    @Override
    public void setLastUserLayout(UserSession userSession, String lastLayoutId) {
        if(userSession != null && service != null) {
            // A fresh UserData holding only this field is sent, rather than a changed copy of the
            // data read back.
            Data data = Factory.createUserData(userSession.getUserName(), Collections.singletonMap("layout-last-selected", lastLayoutId));
            service.addUserData(userSession.getSessionId(), data);
        }
    }

    @Override
    public void createOrUpdateUserLayout(UserSession userSession, Layout layout) {
        if(userSession != null && service != null) {
            Data data = Factory.createUserData(userSession.getUserName());
            Data modifiedData = LayoutDeSerializer.writeToConfig(layout, data);
            service.addUserData(userSession.getSessionId(), modifiedData);
        }
    }

    @Override
    public Layout resolveUserLayout(UserSession userSession, String layoutId, Layout system) {
        if(userSession != null && service != null) {
            Data data = service.getUserData(userSession.getSessionId(), userSession.getUserName());
            LocalizedString name = null;
            // With no system layout the name stays null, and the deserializer then falls back to
            // the name stored in the JSON.
            if(system != null) {
                name = system.getName();
            }
            return LayoutDeSerializer.readFromConfig(layoutId, data, name);
        }
        return null;
    }

    @Override
    public void deleteUserLayout(UserSession userSession, String id) {
        if(userSession != null && service != null) {
            UserData data = Factory.createUserData(userSession.getUserName());
            // Deletion is expressed as an update that sets the layout's key to null.
            data.setField(LayoutDeSerializer.toKey(id), null);
            service.addUserData(userSession.getSessionId(), data);
        }
    }
}
