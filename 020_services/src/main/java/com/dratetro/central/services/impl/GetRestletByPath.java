package com.dratetro.central.services.impl;

import com.dratetro.central.services.restlet.Restlet;

/**
 * The interface to provide access to a {@link Restlet} via path.
 */
interface GetRestletByPath {
  /**
   * @return the restlet for the path.
   */
  Restlet getRestlet(final String path);
}
