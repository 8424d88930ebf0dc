/*
 * Three priority level names, declared from highest to lowest.
 */
package com.dratetro.central.services.process;

public enum DefaultPriorities
{
   HIGH,
   MEDIUM,
   LOW
}
