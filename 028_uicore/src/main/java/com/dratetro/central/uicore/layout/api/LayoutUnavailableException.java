package com.dratetro.central.uicore.layout.api;

/**
 * This exception should be thrown when a layout cannot be resolved anymore.
 * For example, if it has been deleted in a certain role but still selected as
 * the layout.
 */
public class LayoutUnavailableException extends Exception {
    private String redirect;
    /**
     * Callers pass null when no primary layout exists, so a fallback URI is not guaranteed.
     */
    public LayoutUnavailableException(String redirectLayout) {
        redirect = redirectLayout;
    }

    /**
     * Suggested layout to fallback to as an absolute layout URI
     */
    public String getRedirectLayoutURI() {
        return redirect;
    }
}
