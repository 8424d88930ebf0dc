/*
 * Describes how a login page plugin wants the login page shown: a page title, a data map, header
 * and body template names, or a redirect location instead of the page. Instances come only from
 * the nested builder or the redirect shortcut. build() fills defaults for the title and the data
 * map, so those getters do not return null, while the redirect and both templates stay null unless
 * set.
 */
package com.dratetro.central.uicore.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The response for the plugin.
 */
@SuppressWarnings("unused")
public final class LoginPageResponse {
    /**
     * Create a {@code LoginPageResponse} that intends to redirect the user to {@code location} rather than showing
     * the login page.
     *
     * @param location The location to redirect the user.
     * @return The pre-built {@code LoginPageResponse}.
     */
    public static LoginPageResponse redirect(String location) {
        // Only the redirect is set, so the title and data map take the build() defaults and both
        // templates stay null.
        return LoginPageResponse.builder().redirect(location).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    private final String pageTitle;
    private final Map<String, Object> dataMap;
    private final String redirect;
    private final String headerTemplate;
    private final String bodyTemplate;

    private LoginPageResponse(
        final String pageTitle,
        final Map<String, Object> dataMap,
        final String redirect,
        final String headerTemplate,
        final String bodyTemplate
    ) {
        this.pageTitle = pageTitle;
        // The map is kept by reference, so changes the caller makes to it after build() show
        // through getDataMap.
        this.dataMap = dataMap;
        this.redirect = redirect;
        this.headerTemplate = headerTemplate;
        this.bodyTemplate = bodyTemplate;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getHeaderTemplate() {
        return headerTemplate;
    }

    public String getBodyTemplate() {
        return bodyTemplate;
    }


    public static final class Builder {
        private String pageTitle;
        private Map<String, Object> dataMap;
        private String redirect;
        private String bodyTemplate;
        private String headerTemplate;

        private Builder() {
        }

        public Builder pageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
            return this;
        }

        public Builder dataMap(Map<String, Object> dataMap) {
            this.dataMap = dataMap;
            return this;
        }

        public Builder redirect(String redirect) {
            this.redirect = redirect;
            return this;
        }

        public Builder bodyTemplate(String bodyTemplate) {
            this.bodyTemplate = bodyTemplate;
            return this;
        }

        public Builder headerTemplate(String headerTemplate) {
            this.headerTemplate = headerTemplate;
            return this;
        }

        public LoginPageResponse build() {
            // A null map becomes a new empty HashMap on each build, while a non-null map is passed
            // on as the same object, not copied.
            final Map<String, Object> dataMapCopy = dataMap == null ? new HashMap<>() : dataMap;
            // An unset or null title falls back to the fixed product title, so getPageTitle never
            // returns null.
            final String pageTitleCopy = this.pageTitle == null ? "Interplay Central" : this.pageTitle;
            return new LoginPageResponse(
                pageTitleCopy,
                dataMapCopy,
                redirect,
                headerTemplate,
                bodyTemplate
            );
        }
    }
}
