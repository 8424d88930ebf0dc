/*
 * Holds a shared string key for priority values in property maps.
 */
package com.dratetro.central.services.process;

public final class UpdateConstants
{

   public static final String PRIORITY_KEY = "priority";
}
