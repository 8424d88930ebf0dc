package com.dratetro.central.configuration.api.meta;

/**
 * The system fields of a module and, if it has any, its user fields.
 */
public interface SystemConfiguration extends Configuration {

  Configuration getUserConfig();
}
