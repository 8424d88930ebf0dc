package com.dratetro.central.uicore.layout.api;

/**
 * The service is used by other UICore components to collaborate with the layout service.
 */
public interface LayoutService {

    /**
     * Returns the layout data service
     * @return the layout data service. Never null.
     */
    public LayoutDataService getLayoutDataService();

    /**
     * Returns the layout resolver
     * @return the layout resolver. Never null.
     */
    public LayoutResolver getLayoutResolver();

    /**
     * Converts a relative URI to an absolute URI that is browsable.
     * @param relativeURI is a relative URI
     * @return a URI that is browsable by at client side.
     */
    public String toBrowsableURI(String relativeURI);

    /**
     * Converts a relative URI to an absolute URI.
     * @param relativeURI is a relative URI
     * @return a URI
     */
    public String toURI(String relativeURI);

    /**
     * Gets the absolute layout API base URI
     * @return base URI. Never <tt>null</tt>.
     */
    public String getAPIBaseURI();
}
