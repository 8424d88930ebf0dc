/*
 * Carries the servlet request and URL factory that a login page plugin receives, built only
 * through the nested builder. The private constructor rejects null for either value, so build()
 * throws IllegalArgumentException when a setter was skipped or given null.
 */
package com.dratetro.central.uicore.plugin;

import javax.servlet.http.HttpServletRequest;

public class LoginPagePluginParam {
    private final HttpServletRequest request;
    private final URLFactory urlFactory;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * These checks run when build() is called, so a builder missing a value fails at construction
     * rather than later inside a plugin.
     */
    private LoginPagePluginParam(HttpServletRequest request, URLFactory urlFactory) {
        if (request == null) throw new IllegalArgumentException("request");
        if (urlFactory == null) throw new IllegalArgumentException("urlFactory");

        this.request = request;
        this.urlFactory = urlFactory;
    }

    public URLFactory getUrlFactory() {
        return urlFactory;
    }

    public HttpServletRequest getRequest() {
        return request;
    }


    public static class Builder {
        private HttpServletRequest request;
        private URLFactory urlFactory;

        private Builder() {
        }

        public LoginPagePluginParam build() {
            return new LoginPagePluginParam(request, urlFactory);
        }

        public Builder request(HttpServletRequest request) {
            this.request = request;
            return this;
        }

        public Builder urlFactory(URLFactory urlFactory) {
            this.urlFactory = urlFactory;
            return this;
        }
    }
}
