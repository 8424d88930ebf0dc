package com.dratetro.central.layout.api;

import java.util.Set;

/**
 * This mediator service can be used to retrieve information about registered
 * layouts.
 * 
 */
public interface LayoutRegistryService {

  /**
   * Gets information about all registered layouts.
   * 
   * @return Set of layout meta-information
   */
  Set<LayoutMetaInfo> getAllLayouts();

  /**
   * Gets information about a registered layout.
   * 
   * @param id
   *          layout id
   * @return layout meta-information
   * @throws LayoutNotFoundException
   *           if the the layout was not found in the layout registry
   */
  LayoutMetaInfo getLayout(String id) throws LayoutNotFoundException;
}
