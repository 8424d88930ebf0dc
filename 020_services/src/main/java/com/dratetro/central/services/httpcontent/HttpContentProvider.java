package com.dratetro.central.services.httpcontent;

import java.util.Collection;

/**
 * Supplies the content contexts that are currently available for serving static resources.
 */
public interface HttpContentProvider {
	
    /**
     * Retrieves the currently provided static content context roots.
     */
    Collection<HttpContentContext> getContentRoots();

}
