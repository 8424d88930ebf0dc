package com.dratetro.central.uicore.plugin;

/**
 * Implementations decide per request whether the login page is rendered or replaced by a redirect.
 */
public interface LoginPagePlugin {
    /**
     * Builds the response that determines how the login page is shown.
     */
    LoginPageResponse process(LoginPagePluginParam param);
}
